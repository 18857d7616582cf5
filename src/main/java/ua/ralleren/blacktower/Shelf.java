/*
 * Draws a bookshelf from a 25-frame animation into an off-screen buffer, painting the current
 * shelf's 15 covers over the resting frame. A 40 ms Swing timer steps frames while moving; left
 * clicks at the edges change shelf, other buttons open a menu for the slot under the mouse. Menu
 * actions share the selected index and act on 45 storage slots: three shelves of five columns by
 * three rows.
 */
package ua.ralleren.blacktower;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.ToolTipManager;

import ua.ralleren.blacktower.io.FormatHandler;
import ua.ralleren.blacktower.io.XmlParser;
import ua.ralleren.blacktower.io.handlers.PlainFormatHandler;
import ua.ralleren.blacktower.io.parsers.Fb2Parser;
import ua.ralleren.util.GuiUtils;
import ua.ralleren.util.gui.Button;

public class Shelf extends JComponent implements ActionListener,MouseListener,MouseMotionListener  
	{
		protected BufferedImage images[] = new BufferedImage[25];
		protected BufferedImage mask;
		protected BufferedImage imageBuffer;
		/**
		 * Static so Storage.Book can use it as a fallback cover; init sets it.
		 */
		protected static BufferedImage nocover;
		protected Graphics2D graph;
		protected Storage store;
		protected JPopupMenu addmenu;
		protected JPopupMenu  modmenu;

		@Override
		protected void paintComponent(Graphics g) {
			g.drawImage(imageBuffer, 0, 0, this);
		}

		public Shelf() {
			init();
		}

		public void init() {
			store = new Storage(45);

			setFocusable(true);
			
			setLayout(null);
			setOpaque(true);
			RenderingHints renderHints = new RenderingHints(
					RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			renderHints.put(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_SPEED);
			try {
				for (int i = 0, is = images.length; i < is; i++) {
					// Loads frames /res/0001.jpg to /res/0025.jpg; an IOException aborts
					// construction as a RuntimeException.
					images[i] = ImageIO.read(getClass()
							.getResourceAsStream(
									String.format("/res/%04d.jpg", i + 1)));
				}
				nocover = ImageIO.read(getClass()
						.getResourceAsStream("/res/nocover.jpg"));
				mask = ImageIO.read(getClass()
						.getResourceAsStream("/res/nask.png"));
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}

			int width = images[0].getWidth(null), height = images[0]
					.getHeight(null);
			imageBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

			setMinimumSize(new Dimension(width, height));
			setPreferredSize(new Dimension(width, height));
		
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		// This delay is set on the shared ToolTipManager, so it applies to every component's
		// tooltips, not only this one.
		ToolTipManager.sharedInstance().setInitialDelay(0);
		
			graph = (Graphics2D) imageBuffer.getGraphics();
			graph.setRenderingHints(renderHints);
			graph.setPaint(Color.YELLOW);
			drawStill();
			new Timer(40, this).start();
			addmenu = (JPopupMenu) GuiUtils.addObjectArray(new JPopupMenu(), 
					new Button("Добавить", new Loader()),null,
					new Button("Цитатник"),
					new Button("Ведущие"),
					new Button("Отдых"));
			modmenu = (JPopupMenu) GuiUtils.addObjectArray(new JPopupMenu(),
					new Button("Почитать", new Reader()),
					new Button("Переименовать", new Renamer()),
					new Button("Удалить", new Killer()),
					new Button("Сохранить текстом"),
					null,
					new Button("Цитатник"),
					new Button("Ведущие"),
					new Button("Отдых"));
		}

		/**
		 * Redraws from the background frame, so covers removed from storage vanish. Covers of
		 * slots shelf*15 to shelf*15+14 are drawn only on frame 0.
		 */
		void drawStill() 
		{
			graph.drawImage(images[frameno], 0, 0, null);
			if(frameno==0)
			{
				for(int i=0;i<Z_STEP;i++)
					drawBook(i+Z_STEP*shelf);  
			}
			repaint();
		}

		public static void main(String[] args) {
			Shelf s = new Shelf();
			JFrame frame = GuiUtils.createWindow("Книг очей!", 800, 600);
			frame.add(s);
			frame.pack();
			frame.setResizable(false);
			frame.setVisible(true);
		}

		State state = State.STILL;

		int frameno;
		int shelf;

		private final static int
		Y_START = 105,
		Y_STEP = 183,
		Y_SIZE = 100,
		X_LIM = 5,
		X_START = 180,
		X_STEP = 0,
		X_SIZE = 90,
		Y_LIM = 3,
		Z_STEP = 15,
		Z_LIM = 3;

		@Override
		public void actionPerformed(ActionEvent e) {
			// Forward draws frames 1 to 24, and the tick reaching 25 resets to frame 0 and STILL,
			// drawing the new covers; backward counts down from 24 the same way.
			switch (state) {
				case FORWARD:
					frameno++;
					if (frameno >= images.length) {
						state = State.STILL;
						frameno = 0;
					}
					drawStill();
					break;
				case BACKWARD:
					frameno--;
					if (frameno < 0) {
						state = State.STILL;
						frameno = 0;
					}
					drawStill();
					break;
			}
		}

		enum State {
			STILL, FORWARD, BACKWARD
		}

	public boolean drawBook(int i) {
		if (i < 0)
			return false;
		Storage.Book b = store.getBook(i);
		if(b==null)
			return false;
		// Reduces the storage index to a visible slot: index 22 gives slot 7, column 2, row 1, so
		// x = 180 + 2*90 = 360 and y = 105 + 183 = 288.
		i = i % Z_STEP;
		int x = X_START + X_STEP * (i % X_LIM) + X_SIZE * (i % X_LIM);
		int y = Y_START + Y_STEP * (i / X_LIM);
		graph.drawImage(b.getCover(), x, y, X_SIZE, Y_SIZE, null);
		// Overlays the matching cut of the mask at the same place, so the mask must cover every
		// slot's rectangle.
		graph.drawImage(mask.getSubimage(x, y, X_SIZE, Y_SIZE), x, y, null);
		return true;
	}
	
	/**
	 * Slot picked by the last non-left click and read by the menu actions; -1 when none is
	 * pending.
	 */
	int selected = -1;
	public void mousePressed(MouseEvent e) {
		// Any non-left button picks the slot under the mouse and opens the add menu if it is
		// empty, the modify menu otherwise.
		if (e.getButton()!=MouseEvent.BUTTON1) 
		{
			int i;
			i = getBookIndex(e.getX(), e.getY());
			if(i<0) return;
			Storage.Book b = store.getBook(i);
			selected=i;
			GuiUtils.showMenuUnderMouse(b==null?addmenu:modmenu,this);
		}
		else
		{
			// Clicks are ignored mid-animation. The shelf index changes at once and wraps among
			// the three shelves, while its covers appear only when the animation ends on frame 0.
			if(state != State.STILL)
				return;
			int x=e.getX();
			if(x<150)
			{
				state=State.BACKWARD;
				frameno=images.length-1;
				shelf--;
				if(shelf<0) shelf=Z_LIM-1;
			}
			else if(x>660)
			{
				state=State.FORWARD;
				frameno=0;
				shelf=(shelf+1)%Z_LIM;	
			}
		}
	}
	private int getBookIndex(int x,int y){
		// Points above the first row or in the 83-pixel gaps between rows hit no slot.
		if ((y<=Y_START)||((y-Y_START)%Y_STEP)>=Y_SIZE)
			return -1;
	if(x<=X_START||x>=X_START+X_SIZE*X_LIM)
			return -1;
		// For example, (370, 338) on shelf 1: (338-105)%183 = 50 passes, row (338-105)/183 = 1,
		// column (370-180)/90 = 2, index 15 + 5 + 2 = 22.
		int row = (y-Y_START)/Y_STEP;
		int col = (x-X_START)/X_SIZE;
		return shelf*X_LIM*Y_LIM+row * X_LIM + col;
	}
	private Storage.Book getBook(int x,int y){
		int i = getBookIndex(x, y);
		if(i<0)return null;
		return store.getBook(i);
	}
	public void mouseMoved(MouseEvent e) {
		Storage.Book b = getBook(e.getX(), e.getY());
		if (b==null)
			setToolTipText("");	
		else 
			setToolTipText(b.getTitle());	
	}

	XmlParser parser = new Fb2Parser();
	FormatHandler handler = new PlainFormatHandler(parser);
	
	class Killer implements ActionListener
	{

		@Override
		public void actionPerformed(ActionEvent e) 
		{
			if(selected<0) return;
			store.setBook(selected, null);
			selected=-1;
			drawStill();
		}	
	}
	class Renamer implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			if(selected<0) return;
			String s = JOptionPane.showInputDialog(Shelf.this, "Новое название", store.getBook(selected).getTitle());
			// A null result means the dialog was cancelled; no redraw follows because titles show
			// only in tooltips.
			if(s==null || store.getBook(selected)==null) return;
			store.getBook(selected).setTitle(s);
			selected=-1;
		}	
	}
	class Loader implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			if(selected < 0 || store.getBook(selected)!=null) return;
			File f = GuiUtils.selectExistingFile("Fiction Book 2","fb2");
			if(f == null) return;
			BookModel model = handler.loadFile(f);
			if(model == null)
			{
				JOptionPane.showMessageDialog(Shelf.this, "Невозможно загрузить книгу\nВозможно она повреждена.");
				return;
			}
			store.setBook(selected, new Storage.Book(f, model));
			if(store.getBook(selected)==null) return;
			drawStill();
			selected=-1;
		}
	}
	class Reader implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			JFrame frame = GuiUtils.createWindow("Viewer", 800, 800);
			// Opens a separate window that disposes itself on close, leaving the shelf running;
			// the modify menu appears only over an occupied slot.
			frame.add(new Viewer(store.getBook(selected).getModel()));
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setVisible(true);
		}	
	}

	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseDragged(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
}
