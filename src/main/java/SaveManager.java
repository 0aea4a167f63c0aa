/*
 * Saves and restores the unlocked levels and scenes held in RaceCanvas as one record in the ZD_CAR
 * record store, and draws a full-screen quit prompt. The record holds two length-prefixed int
 * arrays, levels first. saveAll writes them and loadAll reads them back in the same order, so the
 * two methods must change together. The dialog flag only records whether the prompt is open, and
 * drawing is a separate static call.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveManager {
    private boolean active; // 启用状态

    public static boolean saveAll() {
        System.out.println("<saveAll>");
        RecordStore rs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // 关卡解锁
            dos.writeInt(RaceCanvas.levelUnlocked.length);
            for (int i = 0; i < RaceCanvas.levelUnlocked.length; i++) {
                dos.writeInt(RaceCanvas.levelUnlocked[i]);
            }
            // 场景解锁
            dos.writeInt(RaceCanvas.sceneUnlocked.length);
            for (int i = 0; i < RaceCanvas.sceneUnlocked.length; i++) {
                dos.writeInt(RaceCanvas.sceneUnlocked[i]);
            }
            // Each array is stored as its count followed by its ints, so levels {1,0,0} and scenes
            // {1} give 4+12+4+4 = 24 bytes.
            byte[] data = baos.toByteArray();
            baos.close();
            dos.close();
            //  写档
            rs = RecordStore.openRecordStore("ZD_CAR", true);
            // A new store gives its first record id 1, so every later save overwrites that record
            // through setRecord(1).
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            System.out.println("saveAll err--------" + e + ",debug=" + 0);
            // Closing here keeps a failed save from leaving the store open, and the store keeps
            // whatever it held before.
            closeQuietly(rs);
            return false;
        }
    }

    public static boolean loadAll() {
        System.out.println("<readAll>");
        int debug = 0;
        RecordStore rs = null;
        try {
            try {
                // Opening with create set to false lets a first run report that there is no save
                // instead of creating an empty store.
                rs = RecordStore.openRecordStore("ZD_CAR", false);
            } catch (RecordStoreNotFoundException rsnfe) {
                System.out.println("NO  'ZD' recordstore!!");
                return false;
            } catch (Exception e) {
                return false;
            }
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            // debug becomes 1 only once record 1 has been read, so a logged value of 1 means the
            // failure came while parsing the ints.
            debug = 1;
            // 关卡解锁
            int count = dis.readInt();
            // Each array is replaced as it is read, so a record that ends early can leave
            // levelUnlocked already replaced while the method returns false.
            RaceCanvas.levelUnlocked = new int[count];
            for (int i = 0; i < count; i++) {
                RaceCanvas.levelUnlocked[i] = dis.readInt();
            }
            // 场景解锁
            count = dis.readInt();
            RaceCanvas.sceneUnlocked = new int[count];
            for (int i = 0; i < count; i++) {
                RaceCanvas.sceneUnlocked[i] = dis.readInt();
            }
            bais.close();
            dis.close();
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            System.err.println("readAll err: " + e + " debug=" + debug);
            closeQuietly(rs);
            return false;
        }
    }

    /**
     * Close errors are swallowed, so the caller still gets the false result of the failure that
     * led here.
     */
    private static void closeQuietly(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The argument is not read, and any call only marks the dialog open.
     */
    public final void openDialog(int o) {
        active = true;
    }

    public final void closeDialog() {
        active = false;
    }

    public final boolean isDialogOpen() {
        return active;
    }

    public static void drawDialog(Graphics g) {
        g.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
        g.setFont(RaceCanvas.textFont);
        g.setColor(0);
        // The screen is cleared to black first, so the prompt covers whatever was drawn before.
        g.fillRect(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
        g.setColor(0xffffff);
        final String quitText = "是否退出游戏？";
        g.drawString(quitText, (RaceCanvas.screenWidth - RaceCanvas.textFont.stringWidth("是否退出游戏")) / 2, RaceCanvas.screenHeight >> 1, Graphics.TOP | Graphics.LEFT);
        // Yes is drawn at the bottom-left and no at the bottom-right, each one font height above
        // the bottom edge.
        g.drawString("是", 0, RaceCanvas.screenHeight - RaceCanvas.textFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawString("否", RaceCanvas.screenWidth - RaceCanvas.textFont.stringWidth("否"), RaceCanvas.screenHeight - RaceCanvas.textFont.getHeight(),  Graphics.TOP | Graphics.LEFT);
    }

    static {
        String[][] strArr = {{"是否退出游戏？", "是", "否"}, {"将会删除已有记录", "断续", "返回"}};
    }
}
