import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The jobs that talk to the gateway, against the stand-in of stubs/ started as the README says. */
public class GatewayJobsTest {

    static Process gateway;
    static int port;
    static final BlockingQueue<String> printed = new LinkedBlockingQueue<>();

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @BeforeClass
    public static void startGateway() throws Exception {
        port = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        gateway = new ProcessBuilder(java, "stubs/SmsGateway.java", String.valueOf(port)).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(gateway.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    printed.add(line);
                }
            } catch (Exception e) {
                printed.add(e.toString());
            }
        });
        reader.setDaemon(true);
        reader.start();
        assertTrue(printed().contains("listening"));
    }

    @AfterClass
    public static void stopGateway() {
        gateway.destroy();
    }

    static String printed() throws InterruptedException {
        String line = printed.poll(30, TimeUnit.SECONDS);
        assertNotNull("the gateway printed nothing", line);
        return line;
    }

    /** Option -> Server -> Other: the URL typed, then Save. */
    static void useServer(MagicSMS m, String url) throws Exception {
        m.commandAction(m.optCmd, Host.screen(m, "SMS"));
        Displayable option = Host.screen(m, "Advanced Setting");
        m.mysv.setString(url);
        Host.choose(m, option, "Server:", 5);
        m.commandAction(m.saveCmd, option);
    }

    static String send(MagicSMS m, Displayable composer, String phone, String text) throws Exception {
        m.input.setString(phone);
        m.acode.setString(text);
        m.commandAction(m.sendCmd, composer);
        Host.screen(m, "Result");
        return m.messageLabel.getText();
    }

    @Test
    public void sendShowsTheGatewayAnswer() throws Exception {
        MagicSMS m = Host.fresh();
        useServer(m, "http://127.0.0.1:" + port + "/nocaptcha/");
        Displayable composer = Host.composer(m, "Viettel", "an", "pw");
        assertEquals("SMS sent to +84912345678. 19 free SMS left", send(m, composer, "+84912345678", "Xin chào"));
        assertEquals("SMS service=7 account=an to=+84912345678 text=Xin chào", printed());
        m.commandAction(m.backCmd, Host.screen(m, "Result"));
        Host.screen(m, "an");
        assertEquals("19", m.remain.getText());
        assertNotEquals("N/A", m.statusLabel.getText());

        m.input.setString("");
        m.commandAction(m.sendCmd, composer);
        Form error = (Form) Host.screen(m, "Error");
        assertEquals("Unknow number Or SMS is null", ((StringItem) error.get(0)).getText());
    }

    @Test
    public void captchaIsShownAndChecked() throws Exception {
        MagicSMS m = Host.fresh();
        useServer(m, "http://127.0.0.1:" + port + "/");
        Displayable composer = Host.composer(m, "MobiFone", "binh", "pw");
        m.input.setString("0987654321");
        m.acode.setString("hello");
        m.commandAction(m.sendCmd, composer);
        Form captcha = (Form) Host.screen(m, "Captcha");
        assertTrue(((ImageItem) captcha.get(1)).getImage().getWidth() > 0);
        printed();
        m.captcha.setString("0000");
        m.commandAction(m.sendCmd, captcha);
        Host.screen(m, "Result");
        assertEquals("Wrong captcha", m.messageLabel.getText());

        m.commandAction(m.backCmd, Host.screen(m, "Result"));
        m.commandAction(m.sendCmd, Host.screen(m, "binh"));
        captcha = (Form) Host.screen(m, "Captcha");
        m.captcha.setString(printed().split(" ")[1]);
        m.commandAction(m.sendCmd, captcha);
        Host.screen(m, "Result");
        assertEquals("SMS sent to 0987654321. 19 free SMS left", m.messageLabel.getText());
        assertEquals("SMS service=2 account=binh to=0987654321 text=hello", printed());
    }

    @Test
    public void checkAccountShowsFreeSmsLeft() throws Exception {
        MagicSMS m = Host.fresh();
        useServer(m, "http://127.0.0.1:" + port + "/nocaptcha/");
        Displayable composer = Host.composer(m, "GenQ", "chi", "pw");
        m.commandAction(m.checkCmd, composer);
        Host.screen(m, "Result");
        assertEquals("Account chi: 20 free SMS left", m.messageLabel.getText());
    }

    @Test
    public void usedNumbersNewestFirstAndPicked() throws Exception {
        MagicSMS m = Host.fresh();
        useServer(m, "http://127.0.0.1:" + port + "/nocaptcha/");
        Displayable composer = Host.composer(m, "DailyInfo", "dung", "pw");
        send(m, composer, "0911111111", "one");
        m.commandAction(m.backCmd, Host.screen(m, "Result"));
        send(m, Host.screen(m, "dung"), "0922222222", "two");
        m.commandAction(m.backCmd, Host.screen(m, "Result"));
        m.commandAction(m.pCmd, Host.screen(m, "dung"));
        List numbers = (List) Host.screen(m, "Numbers:");
        assertEquals(2, numbers.size());
        assertEquals("0922222222", numbers.getString(0));
        Host.pick(m, numbers, "0911111111");
        Host.screen(m, "dung");
        assertEquals("0911111111", m.input.getString());
        printed();
        printed();
    }

    @Test
    public void quickSmsUsesTheLastAccount() throws Exception {
        MagicSMS m = Host.fresh();
        useServer(m, "http://127.0.0.1:" + port + "/nocaptcha/");
        send(m, Host.composer(m, "SMS.VN", "em", "pw"), "0933333333", "first");
        printed();

        MagicSMS again = Host.restart();
        Host.pick(again, (List) Host.screen(again, "SMS"), "SMS");
        assertEquals("SMS sent to 0944444444. 18 free SMS left", send(again, Host.screen(again, "em"), "0944444444", "quick"));
        assertEquals("SMS service=6 account=em to=0944444444 text=quick", printed());
    }

    @Test
    public void unreachableServerGivesTheErrorScreen() throws Exception {
        MagicSMS m = Host.fresh();
        useServer(m, "http://127.0.0.1:" + freePort() + "/nocaptcha/");
        Displayable composer = Host.composer(m, "Viettel", "giang", "pw");
        m.input.setString("0955555555");
        m.acode.setString("lost");
        m.commandAction(m.sendCmd, composer);
        Form error = (Form) Host.screen(m, "Error");
        assertTrue(((StringItem) error.get(0)).getText().contains("Connect"));
    }
}
