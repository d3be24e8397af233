import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class CharacterSelect {
  public static GameConfig   canvas;
  
  public static Graphics     graphics;
  
  public static Image        background;
  
  public static Image        arrowImage;
  
  public static Image        bevelImage;
  
  public static Image        logoImage;
  
  public static Image        starImage;
  
  public static Image[]      portraits;
  
  public static int          starWidth;
  
  public static int          arrowHalfWidth;
  
  public static FrameTimer   timer;
  
  public static int          scrollDirection;
  
  public static int          slideFrame;
  
  public static int          selectedIndex;
  
  public static int          targetIndex;
  
  public static Menu         menu;
  
  public static int          maxIndex = 7;
  
  public CharacterSelect () {
    canvas = MP.main;
    graphics = canvas.buffer;

    // ────── Determine max selectable character ───────
    // Selection stops at the first locked character; if none is locked, index 6 is the last.
    maxIndex = 6;
    for (int i = 0; i < 7; i++) {
      if (!GameConfig.unlocked[i]) { maxIndex = i; break; }
    }

    // ────── Load menu background ──────
    background = GameView.loadImage ( "/menubg.png" );

    // ────── Load character select UI assets ──────
    // The logo is optional and falls back to null.
    try { logoImage = Image.createImage ( "/ch_logo.png" ); } catch ( Exception e ) { logoImage = null; }
    bevelImage = GameView.loadImage ( "/ch_bevel.png" );
    arrowImage = GameView.loadImage ( "/ch_arrow.png" );
    arrowHalfWidth = arrowImage.getWidth () / 2;

    // ────── Load 7 character portrait images ──────
    portraits = new Image[7];

    for (int i = 0; i < 7; i++) {
      portraits[i] = GameView.loadImage ( "/ch" + i + ".png" );
    }

    // ────── Load star images ──────
    starImage = GameView.loadImage ( "/star.png" );

    starWidth = starImage.getWidth ();

    // ────── Create description text box ──────
    menu = new Menu ( GameConfig.smallFont,
                   "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!\"()/:;@_-АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ^",
                   GameConfig.smallFontWidths,
                   GameConfig.smallFontOffsets,
                   GameConfig.smallFontLineHeight,
                   3,
                   90,
                   1,
                   background,
                   -19,
                   -94 );

                   // ────── Initialize frame timer ──────
    timer = new FrameTimer ( 20 );
  }
  
  /**
   * menu.release() runs before menu is cleared; calling release twice would fail on the null menu.
   */
  public static final void release () {

    // ────── Release all loaded images to free memory ──────
    background = null;
    logoImage = null;
    bevelImage = null;
    arrowImage = null;

    for (int i = 0; i < 7; i++)
      portraits[i] = null;

    portraits = null;
    starImage = null;
    canvas = null;
    graphics = null;
    menu.release ();
    menu = null;
    timer = null;
  }

  private static void paint () {

    int characterX;
    int targetX;

    // ────── Draw full menu background and title logo ──────
    graphics.setClip ( 0, 0, 128, 128 );
    graphics.drawImage ( background, 0, 0, Graphics.LEFT | Graphics.TOP );

    if (logoImage != null) {
      graphics.drawImage ( logoImage, 22, 11, Graphics.LEFT | Graphics.TOP );
    }

    if (scrollDirection == 0) {

      // ────── Normal state — draw centered character ──────
      graphics.drawImage ( portraits[selectedIndex], 39 - 5, 25, Graphics.LEFT | Graphics.TOP );
      graphics.drawImage ( bevelImage, 27, 19, Graphics.LEFT | Graphics.TOP );

      // ────── Draw left and right navigation arrows ──────
      for (int i = 0; i < 2; i++) {

        if ( (i == 0 && selectedIndex > 0) || (i == 1 && selectedIndex < maxIndex) ) {

          // the arrow image holds both directions side by side; clip to the needed half
          graphics.setClip ( BallData.arrowX[i], 48, arrowHalfWidth, arrowImage.getHeight () );
          // Shifting the image left by one half width for i == 1 brings its right half under the
          // clip, which starts at BallData.arrowX[i].
          graphics.drawImage ( arrowImage, BallData.arrowX[i] - arrowHalfWidth * i, 48, Graphics.LEFT | Graphics.TOP );
        }
      }

      // ────── Draw character name label (centered) ──────
      canvas.drawText ( ControlManager.characterNames[selectedIndex], 64, 8, 1, graphics, false, true );

      // ────── Draw description text box + star row ──────
      graphics.setClip ( 0, 0, 128, 128 );
      graphics.drawImage ( menu.offscreen, 19, 94, Graphics.LEFT | Graphics.TOP );

      // The star count is the index plus one, so character 0 shows one star and character 6 shows
      // seven.
      int stars = selectedIndex + 1;
      // The star row is centred on the 128-pixel screen; with 3 stars 10 pixels wide it starts at
      // (128 - 30) / 2 = 49.
      int starStartX = ( 128 - starWidth * stars ) / 2;

      for (int i = 0; i < stars; i++) {

        graphics.drawImage ( starImage, starStartX, 97 + 8, Graphics.LEFT | Graphics.TOP );

        starStartX += starWidth;
      }

      // ────── softkey labels at the very bottom ──────
      canvas.drawAligned ( graphics, "ИГРАТЬ", true,  128 );
      canvas.drawAligned ( graphics, "МЕНЮ",   false, 128 );

    } else {

      // ────── Scroll animation — two characters slide past each other ──────
      if (scrollDirection < 0) {

        // going left: current slides out to the right, target comes in from the left
        characterX = 27 + 128 * ( 6 - slideFrame ) / 6;
        targetX = 27 - 128 * slideFrame / 6;

      } else {

        // going right: current slides out to the left, target comes in from the right
        characterX = 27 - 128 * ( 6 - slideFrame ) / 6;
        targetX = 27 + 128 * slideFrame / 6;
      }

      // The narrower clip keeps sliding portraits off the 5-pixel side margins.
      graphics.setClip ( 5, 0, 118, 128 );
      graphics.drawImage ( portraits[selectedIndex], characterX + 7, 25, Graphics.LEFT | Graphics.TOP );
      graphics.drawImage ( portraits[targetIndex],   targetX    + 7, 25, Graphics.LEFT | Graphics.TOP );
      graphics.drawImage ( bevelImage, characterX, 19, Graphics.LEFT | Graphics.TOP );
      graphics.drawImage ( bevelImage,   targetX,  19, Graphics.LEFT | Graphics.TOP );
    }

    canvas.flushGraphics ();
  }
  
  /**
   * startIndex is used unchecked to index the description and portrait arrays, so it must lie in 0
   * to 6; the constructor must have run so menu and timer exist.
   */
  public static final int select (int startIndex) {

    int scrollDir;
    int keys;
    int oldKeys;
    boolean isDone;

    // ────── Initialize character selection state ──────
    selectedIndex = startIndex;
    menu.setText ( ControlManager.characterDescriptions[selectedIndex] );

    isDone  = false;

    scrollDir = 0;
    keys = 0;
    oldKeys = 0;

    timer.start ();

    // ────── Character select screen input handling ──────
    do {
      timer.beginFrame ();

      scrollDir = 0;

      // ────── Read keypad input ──────
      if ( ( keys = canvas.getKeyStates () ) != oldKeys ) {

        // fire or select softkey
        if ( ( keys & 0x2100 ) != 0 )
          isDone = true;

        // back softkey
        if ( ( keys & 0x4000 ) != 0 ) {
          // -1 tells the caller the screen was left without choosing; no loading screen is shown
          // then.
          selectedIndex = -1;
          isDone = true;
        }

        // left
        if ( ( keys & GameCanvas.LEFT_PRESSED ) != 0 )
          scrollDir = -1;

        // right
        if ( ( keys & GameCanvas.RIGHT_PRESSED ) != 0 )
          scrollDir = 1;

        oldKeys = keys;
      }

      // ────── State machine — scroll animation, arrows, text box ──────
      if (scrollDirection != 0) {

        // During a slide the key edge is ignored; a left or right press made mid-slide is dropped,
        // not queued.
        slideFrame--;

        // Six frames per slide: slideFrame counts 6 down to 1, and when it falls below 1 the
        // target becomes the selection and its description replaces the text box.
        if (slideFrame < 1) {

          scrollDirection = 0;
          selectedIndex = targetIndex;
          menu.setText ( ControlManager.characterDescriptions[selectedIndex] );
        }

      } else if (scrollDir != 0) {

        // A press at either end still sets scrollDirection briefly, then the else branch clears
        // it, so no slide starts past index 0 or maxIndex.
        scrollDirection = scrollDir;
        slideFrame   = 6;

        if ( scrollDirection < 0 && selectedIndex > 0 ) {

          targetIndex = selectedIndex - 1;

        } else if ( scrollDirection > 0 && selectedIndex < maxIndex ) {

          targetIndex = selectedIndex + 1;

        } else {

          scrollDirection = 0;
        }

      } else if ( menu.charIndex < menu.textLength ) {

        menu.advance ();
      }

      // No paint is done on the frame that ends selection, so the loading screen follows directly.
      if ( timer.isDrawFrame () && isDone == false ) {
        paint ();
      }

      timer.endFrame ();

    } while (isDone == false);

    if (selectedIndex != -1) canvas.showSplash (background, "ЗАГРУЗКА");
    return selectedIndex;
  }
}
