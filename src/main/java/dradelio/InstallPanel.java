/*
 * Paints the installer window: the background image, a progress bar drawn as a cropped image or a
 * filled rectangle, a centred percentage and the current download name. All values are read from
 * the installer's package-visible fields on each repaint, and downloadFile calls repaint after
 * every buffer, so the bar grows as bytesDone rises.
 */
package dradelio;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

final class InstallPanel extends JPanel
{
    private Font percentFont;
    private Font infoFont;
    private DradeLio installer;
        
    /**
     * The fonts are built once here, so progressTextSize and infoSize must already hold their
     * configured values when the panel is created.
     */
    InstallPanel(DradeLio installerRef)
    {
        super();
        installer = installerRef;
        percentFont= new Font("Arial", Font.BOLD, installer.progressTextSize);
        infoFont= new Font("Arial", Font.BOLD, installer.infoSize);
    }

    @Override
    protected final void paintComponent(Graphics paintAgent)
    {
        // fancy rendering settings to make things pretty!
        ((Graphics2D) paintAgent).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ((Graphics2D) paintAgent).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        
        // draw the background image
        if (installer.backgroundImage != null)
        {
            paintAgent.drawImage(installer.backgroundImage.getImage(), 0, 0, null);
        }

        // Fraction of the expected bytes times the bar width, e.g. 500000 of 1000000 bytes with
        // width 130 gives 65 pixels.
        int barWidth = (int) (((float) installer.bytesDone / installer.totalBytes) * installer.progressWidth);

        // rounding may push it a tiny bit over 100% eventually...
        if (barWidth > installer.progressWidth)
        {
            barWidth = installer.progressWidth;
        }

        // draw progress background image
        if (installer.progressBackgroundImage != null)
        {
            paintAgent.drawImage(installer.progressBackgroundImage.getImage(), installer.progressX, installer.progressY, null);
        }

        if (installer.progressImage != null)// for an image draw it
        {
            // an image can't be zero wide, so nothing is drawn before the first bytes arrive
            if (barWidth > 0)
            {
                // Drawing the whole image into a buffer only barWidth wide crops it, so the image
                // is revealed from left to right.
                BufferedImage progImage = new BufferedImage(barWidth, installer.progressHeight, BufferedImage.TYPE_INT_ARGB);

                Graphics progPaint = progImage.createGraphics();

                progPaint.drawImage(installer.progressImage.getImage(), 0, 0, null);

                paintAgent.drawImage(progImage, installer.progressX, installer.progressY, null);

                progPaint.dispose();
            }

        }
        else// for no image draw our progress bar filled rectangle
        {
            // The outline marks the full bar length and the fill the part already done.
            paintAgent.setColor(Color.decode("0x"+installer.progressColor));
            paintAgent.drawRect(installer.progressX, installer.progressY, installer.progressWidth, installer.progressHeight);
            paintAgent.fillRect(installer.progressX, installer.progressY, barWidth, installer.progressHeight);
        }

        // draw the percent complete
        paintAgent.setFont(percentFont);
        paintAgent.setColor(Color.decode("0x"+installer.progressTextColor));
        FontMetrics fontMetrics = paintAgent.getFontMetrics();

        // If totalBytes is 0 once bytes arrive, the float division gives infinity, which casts to
        // the largest int and is clamped to 100, while 0 of 0 gives NaN, which casts to 0.
        int percent = (int) (((float) installer.bytesDone / installer.totalBytes) * 100);
        if (percent > 100)
        {
            percent = 100;
        }
        String percentString = percent + "%";
        // Centres the text, e.g. with x 10, width 130 and a 30-pixel string it starts at
        // 10+65-15=60, and with y 100, height 40 and size 18 the baseline is at 100+20+9=129.
        paintAgent.drawString(percentString, installer.progressX + ((installer.progressWidth) / 2) - (fontMetrics.stringWidth(percentString) / 2), installer.progressY + (installer.progressHeight / 2) + (installer.progressTextSize / 2));

        // draw the info text
        paintAgent.setFont(infoFont);
        paintAgent.setColor(Color.decode("0x"+installer.infoColor));
        paintAgent.drawString(installer.infoText, installer.infoX, installer.infoY);
        
        // The panel is not opaque, so this call paints no background over what was drawn above.
        super.paintComponent(paintAgent);
    }
    
}
