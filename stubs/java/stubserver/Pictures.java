/*
 * Stand-in for the images the app's backend draws (not to be had here): the login/reset captcha and
 * the patient-link code image, as small PNGs in base64. Uses java.awt headless.
 */
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Draws the PNGs the server answers with.
 */
public class Pictures {

    private static final Random RANDOM = new Random();

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    /**
     * The captcha: the code's characters on a light background, with a few noise lines.
     */
    public static String captcha(String code) {
        int width = 100;
        int height = 40;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(240, 244, 248));
        g.fillRect(0, 0, width, height);
        g.setStroke(new BasicStroke(1.2f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + RANDOM.nextInt(80), 150 + RANDOM.nextInt(80), 150 + RANDOM.nextInt(80)));
            g.drawLine(RANDOM.nextInt(width), RANDOM.nextInt(height), RANDOM.nextInt(width), RANDOM.nextInt(height));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 22, 28 + RANDOM.nextInt(6));
        }
        g.dispose();
        return toBase64(image);
    }

    /**
     * A square matrix image of the link code (three corner markers and cells taken from the
     * code's SHA-256), scaled into width x height.
     */
    public static String linkCode(String text, int width, int height) {
        int cells = 25;
        boolean[][] dark = new boolean[cells][cells];
        byte[] bits = sha256(text);
        int n = 0;
        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                int b = bits[(n / 8) % bits.length];
                dark[y][x] = ((b >> (n % 8)) & 1) == 1;
                n++;
            }
        }
        marker(dark, 0, 0);
        marker(dark, cells - 7, 0);
        marker(dark, 0, cells - 7);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        int size = Math.max(1, Math.min(width, height) / (cells + 4));
        int left = (width - size * cells) / 2;
        int top = (height - size * cells) / 2;
        g.setColor(Color.BLACK);
        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                if (dark[y][x]) {
                    g.fillRect(left + x * size, top + y * size, size, size);
                }
            }
        }
        g.dispose();
        return toBase64(image);
    }

    private static void marker(boolean[][] dark, int left, int top) {
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 7; x++) {
                boolean ring = x == 0 || y == 0 || x == 6 || y == 6;
                boolean core = x >= 2 && x <= 4 && y >= 2 && y <= 4;
                dark[top + y][left + x] = ring || core;
            }
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toBase64(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
