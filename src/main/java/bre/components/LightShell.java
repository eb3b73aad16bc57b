/*
 * Window that shows a light as one of two images, switched when stateRealization receives On or
 * Off; attribute and component updates are ignored.
 */
package bre.components;

import bre.Component;
import bre.ComponentShell;

import java.awt.Image;

import javax.swing.JFrame;

public class LightShell extends JFrame implements ComponentShell {

    private static final long serialVersionUID = 1L;
    Image onImg;
    Image offImg;

    ImgPanel pan;

    public LightShell(){
        super("Light");
        // Toolkit images load asynchronously, and ImgPanel's observer repaints as they arrive.
        onImg = getToolkit().getImage("images/lighton.jpg");
        offImg = getToolkit().getImage("images/lightoff.jpg");
        setVisible(true);
        pan = new ImgPanel();

        add(pan);

        pack();

        // The fixed 200 by 200 size overrides the size pack chose, and the image is stretched to
        // it.
        setSize(200, 200);
    }

    @Override
    public void setAttribute(String name, String val){

    }

    @Override
    public void setComponent(Component com){

    }

    @Override
    public void stateRealization(String state){

        // Any other state string changes nothing, and a null state throws.
        if(state.equals("On"))
            set_On();
        if(state.equals("Off"))
            set_Off();
        }

    void set_On(){
        pan.setImage(onImg);
        invalidate();
        repaint();
    }

    void set_Off(){
        pan.setImage(offImg);
        invalidate();
        repaint();
    }
}
