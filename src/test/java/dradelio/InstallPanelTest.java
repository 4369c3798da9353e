/*
 * Paints an InstallPanel off screen and reads single pixels to check that the progress bar width
 * follows bytesDone/totalBytes and stops at progressWidth.
 */
package dradelio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class InstallPanelTest
{
    private static BufferedImage paint(DradeLio installer)
    {
        // An ARGB image starts fully transparent, so any pixel the panel does not paint reads as
        // 0.
        BufferedImage image = new BufferedImage(400, 150, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        InstallPanel panel = new InstallPanel(installer);
        // Non-opaque, the panel leaves its background unpainted, so the area right of the bar
        // stays 0.
        panel.setOpaque(false);
        panel.paintComponent(graphics);
        graphics.dispose();
        return image;
    }

    @Test
    void barFillsInProportionAndNoWiderThanProgressWidth()
    {
        DradeLio installer = new DradeLio();
        installer.progressColor = "FF0000";
        installer.totalBytes = 1000;
        installer.bytesDone = 500;
        int y = installer.progressY + 5;// inside the frame, above the percent text

        BufferedImage half = paint(installer);
        // 500 of 1000 bytes fills half of progressWidth. A pixel 3 left of the midpoint is opaque
        // red and one 3 right of it is untouched.
        assertEquals(0xFFFF0000, half.getRGB(installer.progressX + installer.progressWidth / 2 - 3, y));
        assertEquals(0, half.getRGB(installer.progressX + installer.progressWidth / 2 + 3, y));

        // 3000 of 1000 would be 300 %; the bar must stop at the right edge of progressWidth.
        installer.bytesDone = 3000;
        BufferedImage over = paint(installer);
        assertEquals(0xFFFF0000, over.getRGB(installer.progressX + installer.progressWidth - 3, y));
        assertEquals(0, over.getRGB(installer.progressX + installer.progressWidth + 3, y));
    }
}
