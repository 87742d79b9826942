/*
 * Turns an order into a QR code image and also saves that image as a PNG in the system temp
 * directory. orderToImageQrCode takes the semicolon text from JsonHelperOrder.orderToText and
 * encodes it with ZXing's QRCodeWriter into a 320 by 320 BitMatrix. It then paints that matrix
 * pixel by pixel, and returns null if any step throws. A second pair of helpers encodes at a
 * chosen error correction level. It draws each module as a slightly inset square, scaled into an
 * image with a border.
 */
package com.telvozo.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;
import com.telvozo.pos.ticket.TicketInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

public class QrCodeHelper {

    /**
     * Returns one cell per module, with 1 for dark, unlike the BitMatrix overload, which is
     * already scaled to pixels.
     */
    private static ByteMatrix generateMatrix(String data, ErrorCorrectionLevel level) throws WriterException {
        QRCode qr = Encoder.encode(data, level);
        ByteMatrix matrix = qr.getMatrix();
        return matrix;
    }

    /**
     * QRCodeWriter scales the code to the requested size and adds its own quiet zone, so each
     * BitMatrix cell is one pixel.
     */
    private static BitMatrix generateMatrix(String data, int width, int height) throws WriterException {
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, width, height);
        return bitMatrix;
    }

    /**
     * True cells become black and all others white; if writing fails, the error is only printed
     * and the image is still returned.
     */
    private static BufferedImage writeImage(String outputFileName, String imageFormat, BitMatrix matrix, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int WHITE = 0xFFFFFF;
        int BLACK = 0;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                image.setRGB(i, j, matrix
                        .get(i, j) ? BLACK : WHITE);
            }
        }
        try {
            ImageIO.write(image, imageFormat, new File(outputFileName));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    private static BufferedImage writeImage(String outputFileName, String imageFormat, ByteMatrix matrix, int size) throws FileNotFoundException, IOException {
        BufferedImage im = null;

        // dessiner qr code
        Area area = new Area();
        // A unit square inset by 0.05 on each side leaves thin gaps between neighbouring dark
        // modules.
        Area module = new Area(new Rectangle2D.Float(0.05f, 0.05f, 0.9f, 0.9f));
        AffineTransform at = new AffineTransform();

        int width = matrix.getWidth();

        // Row i, column j: the square moves right one unit per column and returns to column 0
        // after each row.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < width; j++) {
                if (matrix.get(j, i) == 1) {
                    area.add(module);
                }

                // Move square one module to the right
                at.setToTranslation(1.0, 0.0);
                module.transform(at);
            }

            // Move square back to the start of the next row
            at.setToTranslation(-width, 1.0);
            module.transform(at);
        }
        // The ratio of the image size to the QR width
        double scale = (double) size / width;
        // Shrink so the QR code fits inside a 4-module border on each side
        double qrRatio = (double) width / (width + 8);
        // x and y scale are the same
        scale *= qrRatio;

        // Translate the QR code area
        at.setToTranslation(4, 4);
        // Translating before scaling makes the border four modules wide in the final image; for
        // example, width 25 and size 320 give a scale of 320/33, about 9.70 pixels per module.
        area.transform(at);
        // Scale the area
        at.setToScale(scale, scale);
        area.transform(at);

        // image settings
        im = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D) im.getGraphics();

        // Fill background
        Color couleur1 = new Color(0x000000);
        g.setPaint(couleur1);
        g.setBackground(new Color(0xFFFFFF));
        // clearRect fills the image with the white background, and fill then paints the modules in
        // black.
        g.clearRect(0, 0, size, size);
        g.fill(area);
        File f = new File(outputFileName);
        f.setWritable(true);
        try {
            ImageIO.write(im, imageFormat, f);
            // ImageIO.write has already created the file, so createNewFile finds it there and does
            // nothing.
            f.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return im;
    }


    public static BufferedImage orderToImageQrCode(TicketInfo order) {
        try {
            // Uses the text form, not orderToJson; the text and its length are printed to standard
            // output.
            String data = JsonHelperOrder.orderToText(order);
            System.out.println(data);
            System.out.println("json length : " + data.length());
            String imageFormat = "png";
            // The file name is fixed, so each call overwrites the previous image.
            String outputFileName = new File(FileUtils.getTempDirectoryPath(), "qrcode-04." + imageFormat).getPath();
            int size = 320;
            // The same size is passed for width and height, giving a square image 320 pixels on
            // each side.
            return writeImage(outputFileName, imageFormat, generateMatrix(data, size, size), size, size);
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }
}
