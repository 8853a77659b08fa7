/*
 * Shows one message label centered over a transparent panel, coloring the label by message kind;
 * for a fatal message the whole panel is also dimmed with a translucent black fill. initComponents
 * builds and places the label, then the constructor replaces the null layout with CenterLayout and
 * records the label's initial purple background as the normal color.
 */
package belratia;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class MessagePanel extends JPanel {

    private Color _bgColor = new Color(0,0,0,100);
    private Color _normalColor;
    private Color _errorColor = new Color(200, 0, 20);
    private Color _fatalColor = Color.BLACK;
    
    public enum MessageType { NORMAL, ERROR, FATAL };
    
    public MessagePanel() {
        initComponents();
        setLayout(new CenterLayout());
        _normalColor = message.getBackground();
    }

    @Override
    protected void paintComponent(Graphics g) {
	// Dimming is tied to the label's black background, so only a FATAL message triggers it.
	if (message.getBackground().equals(_fatalColor)) {
	    Color oldBg = g.getColor();
	    g.setColor(_bgColor);         
	    g.fillRect(0, 0, getWidth(), getHeight());
	    g.setColor(oldBg);
	}
    }
    
    public String getMessage() {
        return message.getText();
    }

    public void setMessage(String text, MessageType type) {
        Color color;
        
        switch (type) {
	case ERROR:
	    color = _errorColor;
	    break;
	case FATAL:
	    // Repaints the parent so the dimming covers what lies behind this transparent panel; the
	    // panel must already have a parent here.
	    getParent().repaint();
	    color = _fatalColor;
	    break;
	default:
	    color = _normalColor;
        }
        
        message.setBackground(color);
        message.setText(text);
    }
    
    public void setMessage(String text) {
	setMessage(text, MessageType.NORMAL);
    }
    
    private void initComponents() {
        message = new JLabel();

        setOpaque(false);
        setLayout(null);

        message.setBackground(new java.awt.Color(102, 0, 102));
        message.setForeground(new java.awt.Color(255, 255, 255));
        message.setText("message");
        message.setBorder(BorderFactory.createCompoundBorder(
                          BorderFactory.createEtchedBorder(new java.awt.Color(102, 0, 102),
                                                           new java.awt.Color(0, 0, 51)),
                          BorderFactory.createEmptyBorder(10,20,10,20)));
        message.setOpaque(true);
        add(message);
        message.setBounds(150, 120, 86, 38);
    }

    private JLabel message;

}
