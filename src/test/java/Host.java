import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** MicroEmulator in-process, no window: starts MagicSMS and plays the user's key presses. */
class Host {

    static MagicSMS first;

    /**
     * The MIDlet the emulator itself opened, on the first call, once its menu is shown: MicroEmulator's
     * command menu is shared, and two displays showing at once can kill an event thread.
     */
    static synchronized MagicSMS boot() throws InterruptedException {
        if (first == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "MagicSMS"});
            first = (MagicSMS) MIDletBridge.getCurrentMIDlet();
            screen(first, "SMS");
        }
        return first;
    }

    /** A new instance of the MIDlet on the record stores left by the ones before. */
    static MagicSMS restart() throws Exception {
        boot();
        MIDletBridge.setThreadMIDletContext(null);
        MagicSMS m = new MagicSMS();
        MIDletBridge.getMIDletAccess(m).startApp();
        screen(m, "SMS");
        return m;
    }

    /** A new instance on empty record stores. */
    static MagicSMS fresh() throws Exception {
        boot();
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        return restart();
    }

    /** Waits until the screen with this title is shown. */
    static Displayable screen(MagicSMS m, String title) throws InterruptedException {
        Display display = Display.getDisplay(m);
        Displayable d = null;
        for (int i = 0; i < 300; i++) {
            CountDownLatch drained = new CountDownLatch(1);
            display.callSerially(drained::countDown);
            if (!drained.await(5, TimeUnit.SECONDS)) {
                fail("the event thread of " + m + " runs no more events");
            }
            d = display.getCurrent();
            if (d != null && title.equals(d.getTitle())) {
                return d;
            }
            Thread.sleep(50);
        }
        fail("expected screen " + title + ", shown: " + (d == null ? null : d.getTitle()));
        return null;
    }

    /** Picks an item of an implicit list, as the phone's select key does. */
    static void pick(MagicSMS m, List list, String item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                m.commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        fail(item + " not in " + list.getTitle());
    }

    /** Picks an option of the form's choice with this label, as the user does on screen. */
    static void choose(MagicSMS m, Displayable form, String label, int index) {
        for (int i = 0; i < ((Form) form).size(); i++) {
            if (label.equals(((Form) form).get(i).getLabel())) {
                ((ChoiceGroup) ((Form) form).get(i)).setSelectedIndex(index, true);
                m.itemStateChanged(((Form) form).get(i));
                return;
            }
        }
        fail(label + " not on " + form.getTitle());
    }

    /** On the service's list: Add account -> Save; the list shown again. */
    static List addAccount(MagicSMS m, String service, String user, String pass) throws Exception {
        m.commandAction(m.AddCmd, screen(m, service));
        Displayable add = screen(m, "Add Account");
        m.input.setString(user);
        m.acode.setString(pass);
        m.commandAction(m.saveCmd, add);
        return (List) screen(m, service);
    }

    /** Main menu -> service -> Add account -> Save -> the account picked: the composer. */
    static Displayable composer(MagicSMS m, String service, String user, String pass) throws Exception {
        pick(m, (List) screen(m, "SMS"), service);
        pick(m, addAccount(m, service, user, pass), user);
        return screen(m, user);
    }
}
