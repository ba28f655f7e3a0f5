/*
 * Drives the game's frame loop on a fixed 128x160 canvas and sends keys and painting to the menu
 * or the game controller, depending on state. The constructor builds the off-screen buffer, a
 * time-seeded random source, the intro, the scene and both controllers. It then loads scene 0 and
 * installs the shared Text font, and it swallows any exception. start() selects the menu and
 * launches run(), which requests a repaint, waits until paint() notifies it, then sleeps out the
 * rest of a 111 ms frame, so the controllers update once per painted frame.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

   public static int screenWidth;

   public static int screenHeight;
   
   /** X-размер видимой части экрана */
   public static int viewWidth;

   /** Y-размер видимой части экрана */
   public static int viewHeight;
   
   /** X-размер буферной картинки */
   public static int bufferWidth = 200;

   /** Y-размер буферной картинки */
   public static int bufferHeight = 140;
   
   public static String[] strings;
   
   public static GameCanvas instance;   
   public GameMidlet midlet;
   
   /** Контекст рисования */
   public Graphics currentGraphics;

   /** Контекст рисования */
   public Graphics paintGraphics;
   
   /** Контекст рисования в буфер */
   public Graphics bufferGraphics;

   /** буферная картинка */
   public Image buffer;
   
   /** Основная программная нить игры */
   public Thread thread;
   
   /** генератор случайных чисел */
   public Random random;
   
   public Intro intro;
   
   public Scene scene;

   public Preferences preferences;
   
   /** Используемый шрифт */
   public Font font;
   
   /** Текущий активный контроллер: 0 — меню, 1 — игра */
   private byte state;

   /** Время старта создания кадра */
   private long frameStart;

   /** Время сна, которое надо выждать до воссоздания кадра */
   private long sleepTime;
   
   /**
    * Checked once per frame, so clearing it lets run() return after the current frame.
    */
   public boolean running = true;
   
   public GameCanvas(GameMidlet midlet) {
      
      this.midlet = midlet;
      instance = this;
      viewWidth = 128;
      screenWidth = 128;
      viewHeight = 160;
      screenHeight = 160;
      
      try {
         
         buffer = Image.createImage(bufferWidth, bufferHeight);
         bufferGraphics = buffer.getGraphics();
         random = new Random();
         random.setSeed(System.currentTimeMillis());
         
         intro = new Intro();
         scene = new Scene();
         
         // The new controllers are not kept here; every later call reaches them through
         // MenuController.instance and GameController.instance.
         new MenuController();
         new GameController();         
         instance.scene.load(0);         
         // Must come before any Text is built, since Text encodes through this static font.
         font = new Font("fonts/font_small", 0xFFFFFF, 0);
         Text.setFont(font);
         
      } catch (Exception e) {}
   }

   public final void start() {
      // The menu is selected and restarted before the thread starts, so the first painted frame
      // goes to the menu.
      setState((byte) 0);      
      thread = new Thread(this);
      thread.start();
   }
   
   /**
    * Смена текущего активного контроллера
    * @param state
    */
   public final void setState(byte state) {
      this.state = state;
      // Every switch into the menu restarts it, including the pause switch in hideNotify.
      if (state == 0) MenuController.instance.restart();      
   }

   public final void keyPressed(int key) {
      if (state == 1) {
         GameController.instance.keyPressed(key);
      } else if (state == 0) {
         MenuController.instance.handleKey(key);
      }
   }
   
   public final void keyReleased(int keyCode) {
      if (state == 1) {
         GameController.instance.keyReleased(keyCode);
      } else if (state == 0) {
         MenuController.instance.onKeyRelease(keyCode);
      }
   }
   
   /**
    * При потере фокуса во время игры — переход в меню паузы
    */
   public final void hideNotify() {
      // Only game states 0 and 2 pause the game; menu 6 is requested after setState, so the
      // request comes after the menu restart.
      if (state == 1 && (GameController.instance.state == 0 || GameController.instance.state == 2)) {
         setState((byte) 0);
         MenuController.instance.setPendingMenu((byte) 6);                  
      }
   }  
   
   public final void showNotify() {
   }

   public final void paint(Graphics g) {
      
      if (state == 1) {
         paintGraphics = g;
         currentGraphics = g;
         GameController.instance.paint();
         GameController.instance.update();
      } else if (state == 0) {
         currentGraphics = g;
         MenuController.instance.update();
      }
      
      // Wakes run(), which blocks in wait() after each repaint request; without this notify the
      // loop would stall.
      synchronized (this) {
         try {
            notify();
         } catch (Exception e) {}
      }
   }
   
   public final void run() {
      
      while(running) {
         
         frameStart = System.currentTimeMillis();
         // The monitor is held from the repaint request until wait() releases it, and paint() must
         // take it to notify, so the notify cannot arrive before the wait and be lost.
         synchronized (this) {
            repaint(0, 0, viewWidth, viewHeight);
            try {
               wait();
            } catch(Exception e) {}
         }
         
         // Pads each frame to 111 ms: a frame that took 40 ms sleeps 71 ms, and one that took 110
         // ms or more does not sleep.
         sleepTime = 111L - (System.currentTimeMillis() - frameStart);
         if(sleepTime > 1){ 
            try{
               Thread.sleep(sleepTime);
            } catch(Exception e) {}
         }         
      }         
   }

   public final Image loadImage(String filename) throws IOException {        
      // For example, the name "logo" loads "/image/logo.png"; a missing resource raises
      // IOException.
      return Image.createImage("/image/" + filename + ".png");
   }   
   
   /**
    * Заполнение всего экрана указанной сплошной заливкой
    * @param c
    */
   public final void fillScreen(int c) {
      currentGraphics.setClip(0, 0, viewWidth, viewHeight);
      currentGraphics.setColor(c);
      currentGraphics.fillRect(0, 0, viewWidth, viewHeight);      
   }
   
   public final void drawProgressBar(byte progress, int y, byte stepCount) {
      
      // The outline covers 5 pixel rows, so after this shift the bar ends just above the given y.
      y -= 5;
      // With viewWidth 128, stepCount 10 and progress 3, the fill is (124/10)*3 = 36; stepCount 1
      // gives 124, which the next line caps at 122; stepCount 0 throws ArithmeticException.
      int filledWidth = ((viewWidth - 4) / stepCount) * progress;      
      if (filledWidth > (viewWidth - 6)) filledWidth = (viewWidth - 6);      
      currentGraphics.setColor(0x9C9E9C);
      currentGraphics.drawRect(2, y, viewWidth - 6, 4);
      currentGraphics.setColor(0xffffff);
      currentGraphics.fillRect(2, y + 2, filledWidth, 1);
   }
   
   /**
    * Цифровые клавиши, * и # не считаются игровыми
    * @param key код нажатой клавиши
    * @return игровой код нажатой клавиши
    */
   public final int getGameAction(int key) {      
      try {
         // A key the platform can't map also gives -1.
         return ((isDigit(key) || key == KEY_POUND || key == KEY_STAR) ? -1 : super.getGameAction(key));
      } catch (Exception e) {
         return -1;
      }
   }
   
   private final boolean isDigit(int key) {
      
      // Relies on KEY_NUM0 to KEY_NUM9 being consecutive codes, as MIDP defines them.
      if (key >= KEY_NUM0 && key <= KEY_NUM9) return true;
      return false;
   }      
}
