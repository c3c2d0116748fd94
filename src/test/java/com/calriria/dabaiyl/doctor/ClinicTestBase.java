package com.calriria.dabaiyl.doctor;

/** Helpers of the patient, case history and outpatient tests (jobs J13-J18, J29-J31). */
public abstract class ClinicTestBase extends AppTestBase {

    /** A small real picture (PNG). */
    static byte[] png(int rgb) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) img.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
