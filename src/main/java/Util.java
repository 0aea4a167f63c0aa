/*
 * Static helpers shared by the game. They provide bounded random numbers and clipped drawing of
 * image regions in four flip modes, which Effect's part tables depend on. They also load images,
 * returning null on failure, and draw outlined text and numbers from a digit strip image. wrapText
 * splits text into pixel-limited lines through measureLineBreak, and blinkOn turns a counter into
 * an on/off state.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*************************************************************
 ***                 Util :工具静态类
 *************************************************************/
public final class Util {
    static final String[] menuItems = {"\u5f00\u59cb\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e",
            "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
    /**
     * LoadTask shows a random entry of hintTexts while loading.
     */
    static final String[] hintTexts = {"\u8fc7\u5ea6\u4f24\u8eab,\u9002\u5ea6\u76ca\u8111",
            "\u7ea2\u8f66\u4f1a\u4e3b\u52a8\u649e\u5411\u4f60",
            "\u53d8\u8272\u8f66\u53ef\u589e\u52a0\u6e38\u620f\u65f6\u95f4"};
    static final String[] stageTexts = {"\u4e2d\u5c71\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u4eba\u5de5\u96ea\u5c71\u9053\uff0c\u662f\u672c\u5c4a\u8d5b\u4e8b\u7684\u9996\u53d1\u7ad9\u3002\u8d5b\u9053\u5168\u7a0b110\u516c\u91cc\u3002",
            "\u5e7f\u5dde\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u9ad8\u901f\u516c\u8def\u8d5b\uff0c\u662f\u672c\u5c4a\u8d5b\u4e8b\u7684\u7b2c\u4e8c\u7ad9\u3002\u8d5b\u9053\u5168\u7a0b80\u516c\u91cc\u3002",
            "\u6fb3\u95e8\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u6cbf\u6d77\u516c\u8def\u8d5b\uff0c\u662f\u672c\u5c4a\u8d5b\u4e8b\u7684\u7b2c\u4e09\u7ad9\u3002\u8d5b\u9053\u5168\u7a0b130\u516c\u91cc\u3002",
            "\u6df1\u5733\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u57ce\u5e02\u8857\u9053\u8d5b\uff0c\u662f\u672c\u5c4a\u8d5b\u4e8b\u7684\u7b2c\u56db\u7ad9\u3002\u8d5b\u9053\u5168\u7a0b160\u516c\u91cc\u3002",
            "\u9999\u6e2f\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u6c99\u77f3\u8d8a\u91ce\u8d5b\uff0c\u662f\u672c\u5c4a\u8d5b\u4e8b\u7684\u6700\u7ec8\u7ad9\u3002\u8d5b\u9053\u5168\u7a0b200\u516c\u91cc\u3002",
            "\u4e2d\u5c71\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u4eba\u5de5\u96ea\u5c71\u9053\uff0c\u662f\u672c\u7ad9\u7684\u7b2c\u4e8c\u573a\u8d5b\u4e8b\u3002\u591a\u4e91\u5929\u6c14\uff0c\u8f83\u51c9\u723d\u3002",
            "\u5e7f\u5dde\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u9ad8\u901f\u516c\u8def\u8d5b\uff0c\u662f\u672c\u7ad9\u7684\u7b2c\u4e8c\u573a\u8d5b\u4e8b\u3002\u795d\u60a8\u53d6\u5f97\u597d\u7684\u6210\u7ee9\uff01",
            "\u6fb3\u95e8\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u6cbf\u6d77\u516c\u8def\u8d5b\uff0c\u662f\u672c\u7ad9\u7684\u7b2c\u4e8c\u573a\u8d5b\u4e8b\u3002\u52a0\u6cb9\u4e0d\u8981\u8f93\u7ed9\u4ed6\u4eec\uff01",
            "\u6df1\u5733\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u57ce\u5e02\u8857\u9053\u8d5b\uff0c\u662f\u672c\u7ad9\u7684\u7b2c\u4e8c\u573a\u8d5b\u4e8b\u3002\u4f60\u4eca\u5929\u770b\u8d77\u6765\u4e0d\u9519\u3002",
            "\u9999\u6e2f\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u6c99\u77f3\u8d8a\u91ce\u8d5b\uff0c\u662f\u672c\u7ad9\u7684\u7b2c\u4e8c\u573a\u8d5b\u4e8b\u3002\u6bd4\u8d5b\u5df2\u8fdb\u884c43\u5929\u4e86\u3002",
            "\u4e2d\u5c71\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u4eba\u5de5\u96ea\u5c71\u9053\uff0c\u662f\u672c\u7ad9\u7684\u7b2c\u4e09\u573a\u8d5b\u4e8b\u3002\u7528\u4f60\u7684\u5b9e\u529b\u6765\u8bc1\u660e\uff01",
            "\u5e7f\u5dde\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u9ad8\u901f\u516c\u8def\u8d5b\uff0c\u662f\u672c\u7ad9\u7684\u7b2c\u4e09\u573a\u8d5b\u4e8b\u3002\u5929\u6c14\u6674\uff0c\u6e7f\u5ea6\u9002\u4e2d\u3002",
            "\u6fb3\u95e8\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u6cbf\u6d77\u516c\u8def\u8d5b\uff0c\u662f\u672c\u7ad9\u7684\u7b2c\u4e09\u573a\u8d5b\u4e8b\u3002\u4e0d\u9519\u53c8\u662f\u4e2a\u597d\u5929\u6c14\u3002",
            "\u6df1\u5733\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u57ce\u5e02\u8857\u9053\u8d5b\uff0c\u662f\u672c\u7ad9\u7684\u7b2c\u4e09\u573a\u8d5b\u4e8b\u3002\u60f3\u5f97\u5230\u5170\u535a\u57fa\u5c3c\u5417\uff1f",
            "\u9999\u6e2f\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u6c99\u77f3\u8d8a\u91ce\u8d5b\uff0c\u662f\u672c\u7ad9\u7684\u7b2c\u4e09\u573a\u8d5b\u4e8b\u3002\u9999\u8f66\u3001\u7f8e\u5973\u3001\u949e\u7968\u3002",
            "\u4e2d\u5c71\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u4eba\u5de5\u96ea\u5c71\u9053\uff0c\u662f\u672c\u7ad9\u7684\u6700\u540e\u4e00\u573a\u8d5b\u4e8b\u3002\u98ce\u5c11\u80fd\u89c1\u5ea6\u5f88\u9ad8\u3002",
            "\u5e7f\u5dde\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u9ad8\u901f\u516c\u8def\u8d5b\uff0c\u662f\u672c\u7ad9\u7684\u6700\u540e\u4e00\u573a\u8d5b\u4e8b\u3002\u8bf7\u6ce8\u610f\u5bc6\u5c01\u63aa\u65bd\u3002",
            "\u6fb3\u95e8\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u6cbf\u6d77\u516c\u8def\u8d5b\uff0c\u662f\u672c\u7ad9\u7684\u6700\u540e\u4e00\u573a\u8d5b\u4e8b\u3002\u6211\u559c\u6b22\u8fd9\u5f15\u64ce\u58f0\uff01",
            "\u6df1\u5733\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u57ce\u5e02\u8857\u9053\u8d5b\uff0c\u662f\u672c\u7ad9\u7684\u6700\u540e\u4e00\u573a\u8d5b\u4e8b\u3002\u6211\u8ba8\u538c\u6c99\u77f3\u8d5b\u9053\u3002",
            "\u9999\u6e2f\u7ad9\uff1a\u672c\u6b21\u8d5b\u9053\u4e3a\u6c99\u77f3\u8d8a\u91ce\u8d5b\uff0c\u662f\u672c\u7ad9\u7684\u6700\u540e\u4e00\u573a\u8d5b\u4e8b\u3002\u603b\u51a0\u519b\u4f1a\u662f\u4f60\u5417\uff1f"};
    private static Random random = new Random();
    static int blinkCounter;

    //获取0~v之间的随机数
    public static int randomInt(int v) {
        // Masking clears the sign bit, so for a positive v the result lies in 0..v-1; a v of 0
        // throws ArithmeticException.
        return (random.nextInt() & 0x7fffffff) % v;
    }

    //绘制部分图片
    static void drawPart(Graphics g, short rect[], int x, int y, int mode, Image image) {
        drawRegionClip(g, rect[0], rect[1], rect[2], rect[3], x, y, mode, image);
    }

    static void drawPartFlipped(Graphics g, short rect[], int x, int y, int mode, Image image) {
        // Swaps 0 with 1 and 2 with 3, which toggles the horizontal mirror on the mode drawFrame
        // chose.
        byte flippedModes[] = {1, 0, 3, 2};
        drawRegionClip(g, rect[0], rect[1], rect[2], rect[3], x, y, flippedModes[mode], image);
    }


    //图片剪切绘制
    public static void drawRegionClip(Graphics g, int subImageX, int subImageY, int subImageWidth, int subImageHeight, int x, int y, int mode, Image image) {
        try {
            // The clip is set to the target rectangle and stays that way after return, so later
            // full-screen drawing must reset it.
            g.setClip(x, y, subImageWidth, subImageHeight);
            switch (mode) {
                case 0:
                    // Mode 0 draws the whole image shifted so the wanted region lands on (x, y),
                    // and the clip hides the rest.
                    g.drawImage(image, x - subImageX, y - subImageY, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    g.clipRect(x, y, subImageWidth, subImageHeight);
                    // The clipRect only narrows the clip set just above.
                    g.drawRegion(image, subImageX, subImageY, subImageWidth, subImageHeight, Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    g.clipRect(x, y, subImageWidth, subImageHeight);
                    // Mode 2 flips the region vertically and mode 3 turns it half round; any other
                    // mode draws nothing.
                    g.drawRegion(image, subImageX, subImageY, subImageWidth, subImageHeight, Sprite.TRANS_MIRROR_ROT180, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    g.clipRect(x, y, subImageWidth, subImageHeight);
                    g.drawRegion(image, subImageX, subImageY, subImageWidth, subImageHeight, Sprite.TRANS_ROT180, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
            }
        } catch (Exception exception) {
            // Errors such as a null image or a region outside the image are printed and swallowed.
            System.out.println("drawclip error  = " + exception);
        }
    }

    //加载图片
    public static Image loadImage(String filename) {
        Image image = null;
        try {
            // Loads the resource from the application JAR; on failure the error is printed and
            // null is returned.
            image = Image.createImage(filename);
        } catch (Exception exception) {
            System.out.println("createImage error = " + exception + filename);
        }
        return image;
    }

    //绘制阴影字符串
    public static void drawOutlinedString(Graphics g, String s, int outlineColor, int color, int x, int y, int anchor) {
        // Draws the text four times in black at diagonal one-pixel offsets, then in color on top,
        // which gives a dark outline.
        g.setColor(0);
        g.drawString(s, x - 1, y - 1, anchor);
        g.drawString(s, x - 1, y + 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    //绘制数字字符串
    final static void drawDigits(Graphics g, String s, int digitWidth, int digitHeight, int x, int y, Image image, boolean flag) {
        int length = s.length();
        byte digits[] = new byte[length];
        for (int n = 0; n < length; n++) {
            // Each character must be a decimal digit, or parseInt throws NumberFormatException.
            digits[n] = (byte) Integer.parseInt(s.substring(n, n + 1));
        }

        for (int n = 0; n <= length - 1; n++) {
            // Here cells are fixed at 5 by 9 pixels: digit d is read from source x 5*d, and the
            // nth character is drawn at x + 5n.
            drawRegionClip(g, 5 * digits[n], 0, 5, 9, x + n * 5, y, 0, image);
        }

    }

    //绘制数字(靠右对齐)
    public static void drawNumber(Graphics g, String s, int digitWidth, int digitHeight, int x, int y, Image image) {
        int length = s.length();
        byte digits[] = new byte[length];
        for (int n = 0; n < length; n++) {
            digits[n] = (byte) Integer.parseInt(s.substring(n, n + 1));
        }
        for (int n = 0; n <= length - 1; n++) {
            // The number is right-aligned: the last digit sits at x, and each earlier digit is
            // digitWidth+1 further left. With "42" and digitWidth 6, the '4' comes from source x
            // 24 and lands at x-7, and the '2' comes from 12 and lands at x.
            drawRegionClip(g, digitWidth * digits[n], 0, digitWidth, digitHeight,
                    x - (length - n - 1) * (digitWidth + 1), y, 0, image);
        }
    }

    public static String[] wrapText(String text, Font font, int width, char breakChar) {
        Vector lines = new Vector();
        while (true) {
            // Each pass cuts one line, 170 pixels wide at most, off the front of text. A result of
            // 0 means the rest fits and holds no newline, so it becomes the last line.
            int lineEnd = measureLineBreak(text, font, 170, '\n', false);
            if (lineEnd == 0) {
                break;
            }
            // A closing newline is counted in the cut and dropped here. "ab\ncd" gives "ab" then
            // "cd", and empty text gives a single empty line.
            String line = '\n' == text.charAt(lineEnd - 1) ? text.substring(0, lineEnd - 1) : text.substring(0, lineEnd);
            lines.addElement(line);
            text = text.substring(lineEnd, text.length());
        }
        lines.addElement(text);
        String[] wrappedLines = new String[lines.size()];
        lines.copyInto(wrappedLines);
        lines.removeAllElements();
        return wrappedLines;
    }

    /**
     * Returns how many leading characters make the next line. A newline at index i gives i+1, and
     * a character at index i that pushes the summed width past the limit gives i, or 1 if i is 0.
     * It returns 0 when neither happens.
     */
    private static int measureLineBreak(String text, Font font, int width, char breakChar, boolean ignoreCase) {
        int lastIndex = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == breakChar) {
                if (i == 0) {
                    return lastIndex + 1;
                } else {
                    return lastIndex + 2;
                }
            } else if ((lineWidth += font.charWidth(text.charAt(i))) > width) {
                return lastIndex + 1;
            }
            lastIndex = i;
        }
        return 0;
    }

    //闪烁控制
    static boolean blinkOn(int howlong) {
        // blinkCounter is not advanced here, and it wraps at twice howlong. With howlong 5, counts
        // 0-4 return true and 5-9 false. A howlong of 0 throws ArithmeticException.
        if (blinkCounter >= (howlong << 1)) {
            blinkCounter = 0;
        }
        if (blinkCounter / howlong % 2 == 0) {
            return true;
        }
        return false;
    }
}
