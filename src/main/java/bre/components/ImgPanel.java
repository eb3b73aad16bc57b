/*
 * Shows one image stretched to fill the panel; setImage swaps it and repaints at once.
 */
package bre.components;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

class ImgPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    Image img;

    void setImage(Image i) {
        img = i;
        invalidate();
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        // Nothing is drawn until an image is set, and passing this as observer lets the panel
        // repaint as a partly loaded image arrives.
        if (img != null) {
            Dimension screenSize = getSize();
            int sW = screenSize.width;
            int sH = screenSize.height;
            g.drawImage(img, 0, 0, sW, sH, this);
        }
    }

}
