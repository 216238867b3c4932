import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * Sends one request to the SMS gateway on its own thread and shows its answer.
 * The answer is UTF-8 text: status (ok, captcha or error), cookie, free SMS left, then the message.
 */
public class FetcherGSMS extends Thread {

    private String url;
    private String data;
    private MagicSMS midlet;

    public FetcherGSMS(String url, String data, MagicSMS midlet) {
        this.url = url;
        this.data = data;
        this.midlet = midlet;
    }

    public void run() {
        try {
            midlet.ConnectLabel.setText("Connecting to " + url);
            HttpConnection hc = (HttpConnection) Connector.open(url);
            byte[] answer;
            try {
                byte[] body = data.getBytes("UTF-8");
                hc.setRequestMethod(HttpConnection.POST);
                hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = hc.openOutputStream();
                out.write(body);
                out.close();
                midlet.ConnectLabel.setText("Waiting for the answer...");
                answer = read(hc);
            } finally {
                hc.close();
            }
            String text = new String(answer, "UTF-8");
            String[] lines = midlet._split.split('\n', text);
            if (lines[0].equals("captcha")) {
                midlet.ConnectLabel.setText("Loading captcha...");
                HttpConnection ic = (HttpConnection) Connector.open(url + "?com=captcha&cookies=" + lines[1]);
                try {
                    byte[] png = read(ic);
                    midlet.im = Image.createImage(png, 0, png.length);
                } finally {
                    ic.close();
                }
                midlet.cookie = lines[1];
                midlet.inputcaptcha();
            } else if (lines[0].equals("ok") || lines[0].equals("error")) {
                result(lines);
            } else {
                midlet.errorMessage(text);
            }
        } catch (Exception e) {
            midlet.errorMessage(e.toString());
        }
    }

    private byte[] read(HttpConnection hc) throws IOException {
        if (hc.getResponseCode() != HttpConnection.HTTP_OK) {
            throw new IOException("HTTP " + hc.getResponseCode() + " " + hc.getResponseMessage());
        }
        InputStream in = hc.openInputStream();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        int n;
        while ((n = in.read(buf)) != -1) {
            bout.write(buf, 0, n);
        }
        in.close();
        return bout.toByteArray();
    }

    private void result(String[] lines) {
        StringBuffer message = new StringBuffer();
        for (int i = 3; i < lines.length; i++) {
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append(lines[i]);
        }
        midlet.messageLabel.setText(message.toString());
        midlet.cookie = lines[1];
        midlet.rm = lines[2];
        midlet.lastime = now();
        midlet.remain.setText(midlet.rm);
        midlet.statusLabel.setText(midlet.lastime);
        midlet.mPreferences.put("rm", midlet.rm);
        midlet.mPreferences.put("lastime", midlet.lastime);
        midlet.mPreferences.put("lastcookie", midlet.cookie);
        if (lines[0].equals("ok")) {
            midlet.lastacc = midlet.magicSMSacc;
            midlet.lastpass = midlet.magicSMSpass;
            midlet.lastservice = midlet.service;
            midlet.lastPrefs.put("lastacc", midlet.lastacc);
            midlet.lastPrefs.put("lastpass", midlet.lastpass);
            midlet.lastPrefs.put("lastservice", midlet.lastservice);
        }
        try {
            midlet.mPreferences.save();
            midlet.lastPrefs.save();
        } catch (RecordStoreException rse) {
        }
        midlet.display.setCurrent(midlet.ResultForm);
        midlet.Now = "rs";
        midlet.vibrate(midlet.dr);
    }

    private String now() {
        Calendar c = Calendar.getInstance();
        return two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE)) + " "
                + two(c.get(Calendar.DAY_OF_MONTH)) + "/" + two(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    private String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
