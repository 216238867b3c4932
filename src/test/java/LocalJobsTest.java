import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The jobs that don't talk to the gateway, through the MIDlet's screens and commands. */
public class LocalJobsTest {

    static String[] items(List list) {
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getString(i);
        }
        return items;
    }

    @Test
    public void startOpensTheMainMenu() throws Exception {
        MagicSMS m = Host.boot();
        List menu = (List) Host.screen(m, "SMS");
        assertArrayEquals(new String[]{"SMS", "Viettel", "VinaPhone", "MobiFone", "DailyInfo", "LoveForHT",
                "AloFun", "SMS.VN", "GenQ"}, items(menu));
    }

    @Test
    public void accountsAreAddedEditedDeletedAndKept() throws Exception {
        MagicSMS m = Host.fresh();
        Host.composer(m, "Viettel", "alice", "pw1");
        m.commandAction(m.backCmd, Host.screen(m, "alice"));
        Host.pick(m, (List) Host.screen(m, "SMS"), "Viettel");
        List list = Host.addAccount(m, "Viettel", "bob", "pw2");
        assertArrayEquals(new String[]{"alice", "bob", ""}, items(list));

        list.setSelectedIndex(1, true);
        m.commandAction(m.editCmd, list);
        Displayable edit = Host.screen(m, "Edit accounts");
        assertEquals("bob", m.input.getString());
        m.input.setString("bobby");
        m.acode.setString("pw3");
        m.commandAction(m.saveCmd, edit);
        list = (List) Host.screen(m, "Viettel");
        assertArrayEquals(new String[]{"alice", "bobby", ""}, items(list));

        list.setSelectedIndex(0, true);
        m.commandAction(m.delac, list);
        list = (List) Host.screen(m, "Viettel");
        assertArrayEquals(new String[]{"bobby", ""}, items(list));

        MagicSMS again = Host.restart();
        Host.pick(again, (List) Host.screen(again, "SMS"), "Viettel");
        Host.pick(again, (List) Host.screen(again, "Viettel"), "bobby");
        Host.screen(again, "bobby");
        assertEquals("pw3", again.magicSMSpass);
    }

    @Test
    public void signaturePrefillsInsertsAndComesBackOnClear() throws Exception {
        MagicSMS m = Host.fresh();
        m.commandAction(m.signCmd, Host.screen(m, "SMS"));
        Displayable edit = Host.screen(m, "Edit Signature");
        m.input.setString("-- An");
        m.commandAction(m.savesign, edit);
        Host.pick(m, (List) Host.screen(m, "SMS"), "SMS");
        Displayable composer = Host.screen(m, "MagicSMS");
        assertEquals("-- An", m.acode.getString());
        m.acode.setString("hello");
        m.commandAction(m.clearCmd, composer);
        assertEquals("-- An", m.acode.getString());

        m.commandAction(m.backCmd, composer);
        m.commandAction(m.optCmd, Host.screen(m, "SMS"));
        Displayable option = Host.screen(m, "Advanced Setting");
        Host.choose(m, option, "Signature", 1);
        m.commandAction(m.saveCmd, option);
        Host.pick(m, (List) Host.screen(m, "SMS"), "SMS");
        composer = Host.screen(m, "MagicSMS");
        assertEquals("", m.acode.getString());
        m.acode.setString("hi ");
        m.commandAction(m.insertCmd, composer);
        assertEquals("hi -- An", m.acode.getString());
        assertEquals("SMS(8/160)", m.acode.getLabel());
    }

    @Test
    public void optionsAreSavedAndUsed() throws Exception {
        MagicSMS m = Host.fresh();
        Host.pick(m, (List) Host.screen(m, "SMS"), "SMS");
        Displayable composer = Host.screen(m, "MagicSMS");
        m.commandAction(m.svch, composer);
        Host.choose(m, Host.screen(m, "Chose server"), "Server:", 1);
        assertEquals("http://server2.example/sms/", m.server);
        m.commandAction(m.backCmd, Host.screen(m, "Chose server"));
        Host.screen(m, "MagicSMS");

        m.commandAction(m.BackMenu, composer);
        m.commandAction(m.optCmd, Host.screen(m, "SMS"));
        Displayable option = Host.screen(m, "Advanced Setting");
        Host.choose(m, option, "Language:", 1);
        Host.choose(m, option, "Vibrate Option", 2);
        Host.choose(m, option, "Words counter", 1);
        Host.choose(m, option, "Server menu", 1);
        m.mysv.setString("http://127.0.0.1:1/other/");
        Host.choose(m, option, "Server:", 5);
        m.commandAction(m.saveCmd, option);
        Host.screen(m, "SMS");
        assertEquals("Tùy chọn", m.optCmd.getLabel());
        assertEquals("http://127.0.0.1:1/other/", m.server);

        MagicSMS again = Host.restart();
        assertEquals("Thoát", again.exitCmd.getLabel());
        assertEquals("http://127.0.0.1:1/other/", again.server);
        assertEquals("2", again.dur);
        assertEquals("0", again.wc);
        assertEquals("0", again.c_s);
        again.commandAction(again.optCmd, Host.screen(again, "SMS"));
        Form form = (Form) Host.screen(again, "Tùy chọn");
        assertTrue(((ChoiceGroup) form.get(4)).isSelected(5));
        assertEquals("http://127.0.0.1:1/other/", again.mysv.getString());
    }

    @Test
    public void viewOptionHidesAService() throws Exception {
        MagicSMS m = Host.fresh();
        m.commandAction(m.optCmd, Host.screen(m, "SMS"));
        m.commandAction(m.voption, Host.screen(m, "Advanced Setting"));
        Displayable view = Host.screen(m, "View Option");
        Host.choose(m, view, "Viettel", 1);
        m.commandAction(m.backCmd, view);
        m.commandAction(m.BackMenu, Host.screen(m, "Advanced Setting"));
        assertFalse(java.util.Arrays.asList(items((List) Host.screen(m, "SMS"))).contains("Viettel"));
        assertFalse(java.util.Arrays.asList(items((List) Host.screen(Host.restart(), "SMS"))).contains("Viettel"));
    }

    @Test
    public void counterFollowsTextAndSmsType() throws Exception {
        MagicSMS m = Host.fresh();
        Displayable composer = Host.composer(m, "VinaPhone", "vina", "pw");
        assertEquals("SMS(100)", m.acode.getLabel());
        m.acode.setString("hello");
        m.itemStateChanged(m.acode);
        assertEquals("SMS(5/100)", m.acode.getLabel());
        Host.choose(m, composer, "SMS type:", 1);
        assertEquals("SMS(5/160)", m.acode.getLabel());
        assertEquals(160, m.acode.getMaxSize());
        Host.choose(m, composer, "SMS type:", 0);
        assertEquals(100, m.acode.getMaxSize());
    }

    @Test
    public void aboutThenExit() throws Exception {
        MagicSMS m = Host.fresh();
        m.commandAction(m.aboutCmd, Host.screen(m, "SMS"));
        m.commandAction(m.BackMenu, Host.screen(m, "About"));
        m.commandAction(m.exitCmd, Host.screen(m, "SMS"));
        assertNull(MIDletBridge.getMIDletContext(m));
    }
}
