/*
 * Stand-in for the app's backend, written for local runs and tests; it is not the real service.
 * StaticPages makes the pages the app opens without a token: the terms page its WebViews load
 * (static/userAgreement.html, with the "Android" bridge calls and footerShow), the one-page
 * data protection policy PDF the terms page links to, and the notice pages inbox messages point at.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class StaticPages {

    static final String POLICY_FILE = "DataProtectionPolicy.pdf";

    private StaticPages() {
    }

    /**
     * The terms page. footerShow(1) (the first-use screen) shows the agree box, footerShow(2) (the
     * Settings view) hides it. Ticking calls Android.showToast(1), unticking Android.showToast(2);
     * the policy link calls Android.skipLinks(url) with the PDF's absolute url.
     */
    static String agreement(String base) {
        String pdf = base + "/static/" + POLICY_FILE;
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>Terms and Conditions</title>\n"
                + "<style>body{font-family:sans-serif;font-size:14px;margin:12px;color:#333}"
                + "h2{font-size:18px}#footer{display:none;border-top:1px solid #ccc;padding-top:10px;margin-top:16px}</style>\n"
                + "<script>\n"
                + "function footerShow(n) {\n"
                + "  document.getElementById('footer').style.display = (n == 1) ? 'block' : 'none';\n"
                + "}\n"
                + "function agreeChanged(box) {\n"
                + "  if (window.Android) { Android.showToast(box.checked ? 1 : 2); }\n"
                + "}\n"
                + "function openPolicy() {\n"
                + "  if (window.Android) { Android.skipLinks('" + pdf + "'); return false; }\n"
                + "  return true;\n"
                + "}\n"
                + "</script></head>\n<body>\n"
                + "<h2>Terms and Conditions of the e-load service</h2>\n"
                + "<p>1. The e-load app is for appointed distributors and retailers only. Keep your PIN secret; "
                + "every sale and transfer made with your PIN is your responsibility.</p>\n"
                + "<p>2. Top-ups, data packs and transfers are final once confirmed. Check the customer's "
                + "mobile number before you confirm.</p>\n"
                + "<p>3. E-load balances expire on the date shown in the app and cannot be refunded.</p>\n"
                + "<p>4. We process your personal data as described in our "
                + "<a id=\"policy\" href=\"" + pdf + "\" onclick=\"return openPolicy()\">Data Protection Policy</a>.</p>\n"
                + "<div id=\"footer\"><label><input type=\"checkbox\" id=\"agree\" onchange=\"agreeChanged(this)\"> "
                + "I have read and agree to the Terms and Conditions</label></div>\n"
                + "</body></html>\n";
    }

    static String notice(String subject, String content) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>" + escape(subject) + "</title></head>\n<body style=\"font-family:sans-serif;margin:12px\">\n"
                + "<h2>" + escape(subject) + "</h2>\n<p>" + escape(content) + "</p>\n</body></html>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A valid one-page PDF (Helvetica text), with its cross-reference offsets computed here. */
    static byte[] policyPdf() {
        String[] lines = {
                "We collect your name, mobile number and e-mail address to run your e-load account.",
                "Sales and transfer records are kept for audit and are not sold to anyone.",
                "You can ask for a copy of your data or its correction at any time.",
        };
        StringBuilder text = new StringBuilder("BT\n/F1 18 Tf\n72 720 Td\n(Data Protection Policy) Tj\n/F1 11 Tf\n");
        for (String line : lines) {
            text.append("0 -24 Td\n(").append(line).append(") Tj\n");
        }
        text.append("ET\n");
        List<String> objects = new ArrayList<String>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                + " /Resources << /Font << /F1 5 0 R >> >> >>");
        objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "endstream");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<Integer>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) {
            tail.append(String.format("%010d 00000 n \n", off));
        }
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\n")
                .append("startxref\n").append(xref).append("\n%%EOF\n");
        write(out, tail.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }
}
