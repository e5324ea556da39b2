/*
 * Draws one ten-line page of the help text read from the /Help.txt resource, with a scroll bar on
 * the right whose yellow thumb moves down 10 pixels per page.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class HelpScreen
{
    HelpTextReader helpText;

    public HelpScreen(){
        try {            
            helpText = new HelpTextReader(getClass().getResourceAsStream("/Help.txt"), "Unicode");
        } catch(Exception e) {
            System.out.println(e.toString());                        
        }
    }

    public void drawHelp(final Graphics g, final int page)
    {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        g.setColor(128, 128, 0);//158, 28, 15, 157
        g.fillRect(158, 28, 15, 157);
        g.setColor(64, 64, 0);
        g.fillRect(158 + 1, 28 + 1, 15 - 3, 157 - 2);
        g.setColor(255, 255, 0);
        g.fillRect(158 + 1, 28 + 1 + page * 10, 15 - 3, 15);

        g.setColor(255, 255, 255);

        // Draw ten lines of the current help page
        int i;
        try {
        for (i = 0; i < 10; ++i)
        {
            g.drawString(helpText.readLine(page * 10 + i), 5, 30+(i*15), 0x10 | 4);
        }
        } catch(Exception ee) {
            System.out.println(ee.toString());
        }
    }
}
