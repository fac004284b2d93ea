// Stand-in for the camera sensor: the scene it sees is the picture named by the system property photwo.camera.picture, or a generated one when none is named; it is encoded as a real JPEG.
package host.device;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Makes the JPEG of one shot. The scene is cut to the upright shot's shape and scaled to fill it,
 * then turned back by the capture rotation into the sensor's width x height, and the rotation goes
 * into the EXIF orientation, as a device does when it does not turn the pixels itself.
 */
final class PictureSource {

    static final String PROPERTY = "photwo.camera.picture";

    private PictureSource() {
    }

    static byte[] takeJpeg(int width, int height, int rotation, boolean front) {
        // Normalises any angle into 0..359. For example, -90 becomes 270 and 450 becomes 90.
        rotation = ((rotation % 360) + 360) % 360;
        boolean turned = rotation == 90 || rotation == 270;
        // At 90 or 270 the upright scene swaps the sensor's sides. A 2592x1944 shot at 90 degrees
        // is drawn from a 1944x2592 scene.
        int sceneWidth = turned ? height : width;
        int sceneHeight = turned ? width : height;
        BufferedImage scene = scene(sceneWidth, sceneHeight, front);

        BufferedImage sensor = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = sensor.createGraphics();
        AffineTransform transform = new AffineTransform();
        transform.translate(width / 2.0, height / 2.0);
        // Centres the scene on the sensor and turns it back by the capture rotation, so the EXIF
        // orientation turns it upright again.
        transform.rotate(-Math.toRadians(rotation));
        transform.translate(-sceneWidth / 2.0, -sceneHeight / 2.0);
        g.drawImage(scene, transform, null);
        g.dispose();
        try {
            return withOrientation(encode(sensor), rotation);
        } catch (IOException e) {
            throw new RuntimeException("camera: the picture cannot be encoded", e);
        }
    }

    private static BufferedImage scene(int width, int height, boolean front) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        BufferedImage named = namedPicture();
        if (named != null) {
            // Scaled to cover the shot and centred, so nothing is stretched.
            double scale = Math.max((double) width / named.getWidth(), (double) height / named.getHeight());
            // Example: a 1000x500 picture for a 1944x2592 scene gives scale = max(1.944, 5.184) =
            // 5.184, so it is drawn at 5184x2592 with x = -1620.
            int w = (int) Math.ceil(named.getWidth() * scale);
            int h = (int) Math.ceil(named.getHeight() * scale);
            g.drawImage(named, (width - w) / 2, (height - h) / 2, w, h, null);
        } else if (front) {
            // A face-like disc on a warm wall.
            g.setPaint(new GradientPaint(0, 0, new Color(0xF2C57C), 0, height, new Color(0xB5651D)));
            g.fillRect(0, 0, width, height);
            // For example, a 960x1280 scene gets a disc 576 pixels across.
            int d = Math.min(width, height) * 3 / 5;
            g.setColor(new Color(0x6B3E26));
            g.fillOval((width - d) / 2, (height - d) / 2, d, d);
        } else {
            // A sky over a field with a sun.
            g.setPaint(new GradientPaint(0, 0, new Color(0x2E86DE), 0, height * 0.6f, new Color(0xA9D6F5)));
            g.fillRect(0, 0, width, height);
            g.setColor(new Color(0x3C8D2F));
            g.fillRect(0, height * 3 / 5, width, height - height * 3 / 5);
            int d = Math.min(width, height) / 4;
            g.setColor(new Color(0xF9D423));
            g.fillOval(width * 2 / 3 - d / 2, height / 5, d, d);
        }
        g.dispose();
        return image;
    }

    private static BufferedImage namedPicture() {
        String path = System.getProperty(PROPERTY);
        // An empty property counts as no picture. A named file is read again for every shot.
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            // ImageIO.read returns null rather than throwing for formats it cannot decode.
            if (image == null) {
                throw new IOException("not an image ImageIO can read");
            }
            return image;
        } catch (IOException e) {
            throw new RuntimeException("camera: cannot read " + PROPERTY + "=" + path, e);
        }
    }

    private static byte[] encode(BufferedImage image) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(0.9f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream stream = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            // Closing the stream flushes it, so out holds the complete JPEG only after the finally
            // block.
            stream.close();
            writer.dispose();
        }
        return out.toByteArray();
    }

    /**
     * Puts an APP1 Exif segment holding only the orientation tag right after the JPEG's start
     * marker: 0 degrees is orientation 1, 90 is 6, 180 is 3 and 270 is 8.
     */
    private static byte[] withOrientation(byte[] jpeg, int rotation) {
        int orientation = rotation == 90 ? 6 : rotation == 180 ? 3 : rotation == 270 ? 8 : 1;
        byte[] app1 = {
                (byte) 0xFF, (byte) 0xE1, 0, 34,
                'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1,
                0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0,
                0, 0, 0, 0
        };
        byte[] result = new byte[jpeg.length + app1.length];
        // Keeps the first two bytes (the start marker) in front. The segment goes between them and
        // the rest of the encoder's output.
        System.arraycopy(jpeg, 0, result, 0, 2);
        System.arraycopy(app1, 0, result, 2, app1.length);
        System.arraycopy(jpeg, 2, result, 2 + app1.length, jpeg.length - 2);
        return result;
    }
}
