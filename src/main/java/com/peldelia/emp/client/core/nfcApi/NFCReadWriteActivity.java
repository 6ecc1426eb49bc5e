/*
 * Runs one NFC read or write inside a dialog-sized activity and reports the outcome through the
 * package-scoped broadcast "onNFCApiResponse". onStart takes the extras "actionType",
 * "dataContent" and "dataType" to choose the mode, the payload and the tag technology, then
 * creates the adapter and the pending intent. onResume checks NFC availability and enables
 * foreground dispatch, so a tapped tag is delivered to onNewIntent; onPause disables it again.
 * onNewIntent records the tag UID, routes on NFC_type to a technology-specific reader or writer,
 * maps the result to a retCode, broadcasts it and finishes. Static helpers turn bytes into hex
 * strings and ints and split raw responses into fixed 23-byte records.
 */
package com.peldelia.emp.client.core.nfcApi;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.peldelia.emp.client.core.R;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class NFCReadWriteActivity extends Activity {
    /**
     * Set in onStart and checked in onResume; null means the device has no NFC hardware, which
     * onResume reports as retCode -2.
     */
    private NfcAdapter adapter;
    /**
     * Foreground-dispatch target that points back at this same activity class, so a discovered tag
     * arrives here as a new intent instead of launching anything else.
     */
    private PendingIntent intent;

    //读写标识
    private boolean isRead = true;

    private byte[] extraData;
    /**
     * Scratch state written by readMifareClassicTag for each authenticated sector: the sector's
     * block count and the running absolute block address.
     */
    private int blockCount;
    private int blockIndex;
    /**
     * 16-byte staging buffer that writeMifareClassicTag reallocates and fills before each
     * writeBlock call.
     */
    private byte[] blockBuffer;
    /**
     * 扇区密码
     */
    byte[] code = MifareClassic.KEY_NFC_FORUM;

    /**
     * 块地址：第1到15扇区的数据块（每扇区前三块，跳过扇区尾块），共45块、720字节
     */
    int[] block = {4, 5, 6, 8, 9, 10, 12, 13, 14, 16, 17, 18, 20, 21, 22, 24, 25, 26, 28, 29, 30, 32, 33, 34, 36, 37, 38, 40, 41, 42, 44, 45, 46, 48, 49, 50, 52, 53, 54, 56, 57, 58, 60, 61, 62};

    /**
     * 标签数据类型数组
     */
    private String[] type_list = new String[]{"", "NfcA", "NfcB", "NfcF", "NfcV", "Ndef", "NdefFormatable", "MifareUltralight", "MifareClassic"};

    /**
     * Chooses which reader or writer onNewIntent calls; it stays "Ndef" unless the starting intent
     * carries a "dataType" extra.
     */
    private String NFC_type = "Ndef";              //要读写的标签类型
    private String NFC_supportedTagTypes = null;   //检测到的NFC标签支持的标签类型
    private String NFC_tagID = null;               //检测到的NFC的UID

    /**
     * Text to write in write mode, taken from the "dataContent" extra; it stays empty in read
     * mode.
     */
    private String writeDataContentStr = "";

    /**
     * When byte 9 of a 23-byte record equals either of these values, parseRecordsToStrings
     * prefixes the amount with '-' instead of '+'.
     */
    protected static final byte TRANS_CSU = 6;
    protected static final byte TRANS_CSU_CPX = 9;
    /**
     * Lookup table for bytesToHex, where index n gives the uppercase hex digit for nibble n.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    // 定义一个动态图支持的View
    GifImageView myGifView;

    @Override
    protected void onStart() {
        super.onStart();
        // The layout is set here rather than in the empty onCreate, so it is applied again each
        // time the activity becomes visible.
        setContentView(R.layout.zzzzcz_activity_nfc);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        myGifView = findViewById(R.id.imgReadOrWrite);

        Intent mIntent = getIntent();
        // A value of "read" selects read mode and any other value selects write mode.
        String actionType = mIntent.getStringExtra("actionType");
        // 根据读写类型显示对应的gif图
        if (actionType.equals("read")) {
            isRead = true;
            myGifView.setImageResource(R.drawable.gif_read);
        } else {
            myGifView.setImageResource(R.drawable.gif_write);
            isRead = false;
            // Write mode with no payload is answered at once with retCode 0 and the activity
            // finishes before any tag is tapped.
            if (mIntent.getStringExtra("dataContent") != null) {
                writeDataContentStr = mIntent.getStringExtra("dataContent");
            } else {
                Intent intent = new Intent("onNFCApiResponse");
                intent.putExtra("retCode", 0);
                intent.putExtra("retMsg", "");
                sendResponse(intent);
                finish();
            }
        }
        // Overrides the default "Ndef" technology; the value must match one of the switch labels
        // in onNewIntent to reach a reader or writer.
        if (mIntent.getStringExtra("dataType") != null) {
            NFC_type = mIntent.getStringExtra("dataType");
        }
        adapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_MUTABLE lets the system fill in the tag extras (EXTRA_TAG, EXTRA_NDEF_MESSAGES) on
        // this pending intent when it fires.
        intent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()), PendingIntent.FLAG_MUTABLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * setPackage limits delivery of the broadcast to receivers inside this app's own package.
     */
    private void sendResponse(Intent response) {
        response.setPackage(getPackageName());
        sendBroadcast(response);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both failure branches broadcast and finish before dispatch is enabled: retCode -2 when
        // there is no adapter and -1 when NFC is switched off.
        if (adapter == null) {
            Intent intent = new Intent("onNFCApiResponse");
            intent.putExtra("retCode", -2);
            intent.putExtra("retMsg", "设备不支持NFC功能");
            sendResponse(intent);
            finish();
            return;
        } else if (!adapter.isEnabled()) {
            Intent intent = new Intent("onNFCApiResponse");
            intent.putExtra("retCode", -1);
            intent.putExtra("retMsg", "设备未打开NFC功能");
            sendResponse(intent);
            finish();
            return;
        }

        // Null filters and tech lists make every discovered tag, of any technology, dispatch to
        // this activity while it is in the foreground.
        if (adapter != null) adapter.enableForegroundDispatch(this, intent, null, null);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //读取NFC标签中的数据
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Collects the tag's technologies as a ';'-joined list and its UID as hex; in read mode
        // the UID is later put in front of the payload.
        String[] supportedTagType = tag.getTechList();
        String str_types = "";
        for (int i = 0; i < supportedTagType.length; i++) {
            str_types = str_types + supportedTagType[i] + ";";
        }
        NFC_supportedTagTypes = str_types;
        NFC_tagID = "" + Util.ByteArrayToHexString(tag.getId());

        // Read mode: each reader returns text or null, and the switch leaves data empty for an
        // NFC_type it does not list.
        if (isRead){
            String data = "";
            switch (NFC_type) {
                case "NfcA":
                    data = "" + readNfcATag(tag);
                    break;
                case "NfcB":
                    data = readNfcBTag(tag);
                    break;
                case "NfcF":
                    data = readNfcFTag(tag);
                    break;
                case "NfcV":
                    data = readNfcVTag(tag);
                    break;
                case "IsoDep":
                    data = ReadIsoDepTag(tag);
                    break;

                case "Ndef":
                    data = readFromNFC(tag, intent);
                    break;
                case "MifareUltralight":
                    data = readUltralightTag(tag);
                    break;
                case "MifareClassic":
                    data = readMifareClassicTag(tag);
                    break;
            }

            // A null, an empty result and readFromNFC's "Not able to read from NFC" text all count
            // as "nothing read" and are answered with retCode 0 and an empty message.
            if (data== null) {
                Intent it = new Intent("onNFCApiResponse");
                it.putExtra("retCode", 0);
                it.putExtra("retMsg", "");
                sendResponse(it);
                finish();
                return;
            }
            if (data.equals("") || data.equals("Not able to read from NFC")){
                Intent it = new Intent("onNFCApiResponse");
                it.putExtra("retCode", 0);
                it.putExtra("retMsg", "");
                sendResponse(it);
                finish();
                return;
            }

            // A successful read is answered with retCode 1 and "UID@**@payload"; for example UID
            // "04A1B2" and payload "hello" give "04A1B2@**@hello".
            String resString = NFC_tagID + "@**@" + data;
            Intent it = new Intent("onNFCApiResponse");
            it.putExtra("retCode", 1);
            it.putExtra("retMsg", resString);
            sendResponse(it);
            finish();
            return;
        } else {
            // 写入
            Boolean res = false;
            if (NFC_type.equals("Ndef")) {
                // The text is stored as a single MIME "text/plain" record whose payload is the
                // string's bytes in the platform default charset, and readFromNFC decodes the
                // payload with that same default.
                NdefRecord record = NdefRecord.createMime("text/plain", writeDataContentStr.getBytes());
                NdefMessage message = new NdefMessage(new NdefRecord[]{record});
                res = writeTagNdef(tag, message);
            } else if (NFC_type.equals("MifareUltralight")) {
                res = writeMifareUltralightTag(tag, writeDataContentStr);
            } else if (NFC_type.equals("MifareClassic")) {
                res = writeMifareClassicTag(tag, writeDataContentStr);
            } else {
                // Only Ndef, MifareUltralight and MifareClassic can be written; any other type
                // gets retCode 3 without touching the tag.
                Intent it = new Intent("onNFCApiResponse");
                it.putExtra("retCode", 3);
                it.putExtra("retMsg", "不支持的写入类型");
                sendResponse(it);
                finish();
                return;
            }
            // A write answers retCode 1 on success and 4 on failure, with an empty message in both
            // cases.
            if (res) {
                Intent it = new Intent("onNFCApiResponse");
                it.putExtra("retCode", 1);
                it.putExtra("retMsg", "");
                sendResponse(it);
                finish();
                return;
            } else {
                Intent it = new Intent("onNFCApiResponse");
                it.putExtra("retCode", 4);
                it.putExtra("retMsg", "");
                sendResponse(it);
                finish();
                return;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and all setup happen in onStart, so nothing is needed here beyond the
        // superclass call.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onPause() {
        super.onPause();
        //NFC 进入后台
        if (adapter != null) {
            // Dispatch must be disabled before the activity leaves the foreground, which pairs
            // with the enableForegroundDispatch call in onResume.
            adapter.disableForegroundDispatch(this);
        }
    }

    /**
     * 读取ISoDep卡数据
     *
     * @param tag
     * @return
     */
    public String ReadIsoDepTag(Tag tag) {
        IsoDep isoDep = IsoDep.get(tag);

        try {
            isoDep.connect();
            if (isoDep.isConnected()) {
                Log.i("ReadIsoDepTag", "isoDep.isConnected");
                // The command built by getSelectCommand is sent twice; the reply to the empty
                // command that follows is read as a 4-byte length only when it is longer than 4
                // bytes.
                byte[] res = isoDep.transceive(getSelectCommand(new byte[]{}));
                res = isoDep.transceive(getSelectCommand(new byte[]{}));
                byte[] len = isoDep.transceive(new byte[]{});
                if (len != null && len.length > 4) {
                    byteToInt(len, 4);
                }
                res = isoDep.transceive(new byte[]{});
                Log.d("", res + "");
                // The next reply is cut into 23-byte records and formatted into strings, but the
                // method's result is null on every path.
                ArrayList<byte[]> tags = parseRecords(res);
                parseRecordsToStrings(tags);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (isoDep != null) {
                try {
                    isoDep.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 读像ATag标签
     *
     * @param tag
     * @return
     */
    public String readNfcATag(Tag tag) {
        String result = "";
        NfcA nfca = NfcA.get(tag);
        try {
            nfca.connect();
            if (nfca.isConnected()) {
                byte[] command = new byte[]{};
                // Sends an empty command up to 100 times and appends each reply as hex; it stops
                // at the first reply that is null, empty or all zero bytes.
                for (int i = 0; i < 100; i++) {
                    byte[] res = nfca.transceive(command);
                    if (res == null || res.length == 0 || replaceZero(res).length == 0) {
                        break;
                    }
                    result += bytesToHex(res);
                }
                nfca.close();
                // An empty accumulated string is reported as null, which onNewIntent answers with
                // retCode 0.
                return result != "" ? result : null;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 去掉数组中的0
     *
     * @param bytes
     * @return
     */
    public static byte[] replaceZero(byte[] bytes) {
        // Works in two passes: the first counts the non-zero bytes to size the buffer exactly, the
        // second copies them in order, so {01,00,02} becomes {01,02} and an all-zero or empty
        // input yields an empty array.
        int index = 0;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != 0) {
                index++;
            }
        }
        ByteBuffer buf = ByteBuffer.allocate(index);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != 0) {
                buf.put(bytes[i]);
            }
        }
        return buf.array();
    }

    /**
     * byte数组转成16进制字符串
     *
     * @param bytes
     * @return
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into 0–255 before the nibbles are split, so
            // (byte)0xAF (-81) gives 175, which becomes "A" from 175>>>4=10 and "F" from
            // 175&0x0F=15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 读像BTag标签
     *
     * @param tag
     * @return
     */
    private String readNfcBTag(Tag tag) {
        String result = null;
        NfcB nfcb = NfcB.get(tag);
        try {
            nfcb.connect();
            // Only a successful connect is checked; the fixed text returned here is what
            // onNewIntent sends after the UID, and the finally block closes the tech after the
            // return value is chosen.
            if (nfcb.isConnected() == true) {
                result = "身份证已连接";
                Toast.makeText(NFCReadWriteActivity.this, "身份证已连接", Toast.LENGTH_SHORT).show();
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (nfcb != null) {
                try {
                    nfcb.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * 读像NFCF标签
     *
     * @param tag
     * @return
     */
    private String readNfcFTag(Tag tag) {
        NfcF nfcf = NfcF.get(tag);
        try {
            nfcf.connect();
        } catch (Exception e) {

        } finally {
            if (nfcf != null) {
                try {
                    nfcf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 读像NFCV标签
     *
     * @param tag
     * @return
     */
    private String readNfcVTag(Tag tag) {
        NfcV nfcV = NfcV.get(tag);
        try {
            if (nfcV != null) {
                nfcV.connect();
                if (nfcV.isConnected()) {
                    //连接并检测IC卡状态
                    byte[] tagId = tag.getId();
                    byte[] cmdBuffer = new byte[]{(byte) 0x22, (byte) 0x23, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0, (byte) 3};
                    // Copies the tag UID into the 12-byte command starting at offset 2; an 8-byte
                    // UID fills bytes 2 to 9 and leaves the last two bytes as given.
                    System.arraycopy(tagId, 0, cmdBuffer, 2, tagId.length);
                    nfcV.transceive(cmdBuffer);
                    nfcV.close();
                }
            }
        } catch (IOException e) {

        }
        return null;
    }

    /**
     * 读Ndef标签
     *
     * @param mIntent
     * @return
     */
    private String readNdefTag(Intent mIntent) {
        String totalStr = "";
        Parcelable[] rawMesgs = mIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);   //取出封装在intent中的TAG 变成NdefMessage
        //解析NdefMessage
        try {
            // Each record payload is decoded as UTF-8 and followed by ';', each message ends with
            // a newline, and any exception (a missing extra included) makes the result "".
            for (int i = 0; i < rawMesgs.length; i++) {
                NdefMessage mess = (NdefMessage) rawMesgs[i];   //跟上面的类型要一样
                NdefRecord[] recs = mess.getRecords();
                String recodeDat = "";
                for (int j = 0; j < recs.length; j++) {
                    NdefRecord rec = mess.getRecords()[j];
                    if (rec != null) {
                        recodeDat += new String(rec.getPayload(), "UTF-8") + ";";
                    }
                }
                totalStr += recodeDat + "\n";
            }
        } catch (Exception e) {
            return "";
        }
        return totalStr;
    }

    /**
     * 读像MifareUltralight
     *
     * @param tag
     * @return
     */
    public String readUltralightTag(Tag tag) {
        MifareUltralight mu = MifareUltralight.get(tag);
        try {
            // readPages(4) returns the 16 bytes of pages 4 to 7, the same pages
            // writeMifareUltralightTag fills, and they are decoded as GBK to match that writer's
            // encoding.
            mu.connect();
            /*从第4页开始读取*/
            byte[] res = mu.readPages(4);
            String res1 = new String(res, Charset.forName("GBK"));
            return res1;
        } catch (Exception e) {

        } finally {
            try {
                mu.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public String readMifareClassicTag(Tag tag) {
        // Dumps every sector the NFC Forum key A opens, reading every block of that sector
        // including its trailer; failures show a toast and give null.
        MifareClassic mifareTag = MifareClassic.get(tag);

        for (String t : tag.getTechList()) {
            System.out.println(t);
        }

        try {
            StringBuilder sb = new StringBuilder();
            String Type = "";

            /* Enable I/O operations to the tag from this TagTechnology object. */
            mifareTag.connect();

            //获取标签类型
            switch (mifareTag.getType()) {
                // The card subtype becomes a text prefix for the dump, and TYPE_PRO maps to an
                // empty string.
                case MifareClassic.TYPE_CLASSIC:
                    Type = "TYPE_CLASSIC";
                    break;
                case MifareClassic.TYPE_PLUS:
                    Type = "TYPE_PLUS";
                    break;
                case MifareClassic.TYPE_PRO:
                    Type = "";
                    break;
                case MifareClassic.TYPE_UNKNOWN:
                    Type = "TYPE_UNKNOWN";
                    break;
            }

            sb.append(Type + "" + mifareTag.getSectorCount() + "" + mifareTag.getBlockCount() + "个块" + "\n" + "存储空间: " + mifareTag.getSize() + "");

            // A sector whose authentication fails adds only its "Sector n" label, so the dump
            // still covers every sector.
            for (int j = 0; j < mifareTag.getSectorCount(); j++) {
                //Authenticate a sector with key A.
                boolean auth = mifareTag.authenticateSectorWithKeyA(j, MifareClassic.KEY_NFC_FORUM);
                if (auth) {
                    sb.append("Sector " + j + "");

                    //扇区中的块数
                    blockCount = mifareTag.getBlockCountInSector(j);
                    //获取块地址
                    blockIndex = mifareTag.sectorToBlock(j);

                    // blockIndex starts at sectorToBlock(j) and moves up one block at a time, so
                    // sector 1 with 4 blocks dumps blocks 4 to 7 as hex.
                    for (int i = 0; i < blockCount; i++) {
                        byte[] blockData = mifareTag.readBlock(blockIndex);
                        sb.append("Block " + blockIndex + " : " + Util.ByteArrayToHexString(blockData) + "\n");
                        blockIndex++;
                    }
                } else {
                    sb.append("Sector " + j + "");
                }
            }

            return sb.toString();

        } catch (Exception e) {
            //读卡出错，退出
            Toast.makeText(NFCReadWriteActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (mifareTag != null) {
                try {
                    mifareTag.close();
                } catch (IOException e) {
                    Toast.makeText(NFCReadWriteActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
        return null;
    }

    private byte[] getSelectCommand(byte[] aid) {
        // Buffer size is aid.length + 6, which is four header bytes, one length byte, the aid
        // itself and one trailing zero; an empty aid gives a 6-byte command whose length byte is
        // 0.
        ByteBuffer apduBuffer = ByteBuffer.allocate(aid.length + 6);
        apduBuffer.put(((byte) 0)).put(((byte) 0xA4)).put(((byte) 4)).put(((byte) 0)).put(((byte) aid.length))
                .put(aid).put(((byte) 0));
        return apduBuffer.array();
    }

    private ArrayList<byte[]> parseRecords(byte[] data) {
        int column = 23;
        // Integer division drops any trailing partial record: 50 bytes give 2 records of 23 bytes
        // and the last 4 bytes are ignored.
        int line = data.length / column;

        Log.d("", line + "");
        ArrayList<byte[]> rs = new ArrayList<>();
        for (int i = 0; i < line; i++) {
            byte[] buf = new byte[23];
            int index = 0;
            for (int j = i * 23; j < 23 * (i + 1); j++) {
                buf[index++] = data[j];
            }
            rs.add(buf);
        }

        for (byte[] r : rs) {
            Log.d("", r + "");
        }

        return rs;
    }

    private List<String> parseRecordsToStrings(ArrayList<byte[]>... trs) {

        List<String> rs = new ArrayList<String>();
        for (ArrayList<byte[]> srs : trs) {
            if (srs != null) {
                for (byte[] tr : srs) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(String.format("", tr[16], tr[17], tr[18], tr[19], tr[20], tr[21], tr[22]));

                    // The amount comes from toInt and is shown divided by 100, so 300 becomes
                    // "3.0"; byte 9 chooses the sign.
                    int price = toInt(tr, 5, 4);
                    int fee = tr[9];
                    char ch = (fee == TRANS_CSU || fee == TRANS_CSU_CPX) ? '-' : '+';
                    sb.append("   " + ch);
                    sb.append("" + price / 100.0f);
                    rs.add(sb.toString());
                }
            }
        }

        return rs;
    }

    public static int toInt(byte[] buffer, int index, int len) {
        // Builds a big-endian int from buffer[0] to buffer[3]; {00,00,01,2C} gives 300.
        return ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16) | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
    }

    private int byteToInt(byte[] data, int length) {
        int result = 0;
        // Folds the first length bytes big-endian, so the caller must pass an array holding at
        // least that many bytes.
        for (int i = 0; i < length; i++) {
            result <<= 8;
            result |= (data[i] & 0x000000FF);
        }

        // Subtracting Integer.MIN_VALUE flips the sign bit by wrapping around: 0x80000005
        // (-2147483643) becomes 5.
        if (result > 100000 || result < -100000) result -= Integer.MIN_VALUE;

        return result;
    }
    /** 用读写类型为 ndef读取数据 */
    private String readFromNFC(Tag tag, Intent intent) {
        String testData = "";
        try {
            // A tag without Ndef falls back to NdefFormatable, and a tag with neither returns the
            // "Not able to read from NFC" text that onNewIntent treats as an empty read.
            Ndef ndef = Ndef.get(tag);
            if (ndef == null) {
                NdefFormatable format = NdefFormatable.get(tag);
                if (format != null) {
                    try {
                        format.connect();
                        NdefMessage nmsg = ndef.getNdefMessage();
                        if (nmsg == null) {
                            Toast.makeText(NFCReadWriteActivity.this, "Not able to read from NFC, Please try again...", Toast.LENGTH_LONG).show();
                            return testData;
                        }
                        NdefRecord[] nrecs = nmsg.getRecords();
                        byte[] payload = nrecs[0].getPayload();
                        testData = new String(payload);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    return "Not able to read from NFC";
                }
                return testData;
            } else {
                ndef.connect();
                // The live message is checked only for presence; the returned text is the payload
                // of the first record of the first message in the intent's EXTRA_NDEF_MESSAGES.
                NdefMessage nMsg = ndef.getNdefMessage();
                if (nMsg != null) {
                    // Without that extra the method returns "" even when the tag holds a message.
                    Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                    if (messages != null) {
                        NdefMessage[] ndefMessages = new NdefMessage[messages.length];
                        for (int i = 0; i < messages.length; i++) {
                            ndefMessages[i] = (NdefMessage) messages[i];
                        }
                        byte[] payload = ndefMessages[0].getRecords()[0].getPayload();
                        testData = new String(payload);
                        Log.e("tag", "jsmith  -->  " + testData);
                    } else {
                        return testData;
                    }
                } else {
                    return "Not able to read from NFC";
                }
                ndef.close();
            }
            return testData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return testData;
    }

    /**
     * 写指令
     */
    public void writeNFCTag(Tag tag, NdefMessage msg) {
        // Toast-reporting variant of writeTagNdef: it does the same writable and capacity checks,
        // and any exception is swallowed without a message.
        if (tag == null) {
            Toast.makeText(NFCReadWriteActivity.this, "不能识别的标签类型", Toast.LENGTH_SHORT).show();
            return;
        }

        //计算消息长度
        byte[] barray = msg.toByteArray();
        int tag_size = barray.length;

        try {
            //判断是不是ndef
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                ndef.connect();
                if (!ndef.isWritable()) {
                    Toast.makeText(NFCReadWriteActivity.this, "该标签不能写入数据", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The check uses the serialized message length, so a 30-byte message fits a tag
                // whose getMaxSize is 46 but not one whose getMaxSize is 20.
                if (ndef.getMaxSize() < tag_size) {
                    Toast.makeText(NFCReadWriteActivity.this, "该标签容量不够", Toast.LENGTH_SHORT).show();
                    return;
                }
                ndef.writeNdefMessage(msg);
                Toast.makeText(NFCReadWriteActivity.this, "写入数据成功", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // A tag that is not yet NDEF but can be formatted is formatted with msg, which
                // writes the message in the same step.
                NdefFormatable format = NdefFormatable.get(tag);
                if (format != null) {
                    format.connect();
                    format.format(msg);
                    Toast.makeText(NFCReadWriteActivity.this, "写入数据成功", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(NFCReadWriteActivity.this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } catch (Exception e) {
        }
    }



    private Boolean writeMifareUltralightTag(Tag tag, String msg) {
        // Fewer than 8 characters is rejected before connecting, because the four page writes
        // below take characters 0 to 7 without checking the length again.
        int msgLen = msg.length();
        if (msgLen < 8) {
            Toast.makeText(NFCReadWriteActivity.this, "请写入8个以上汉字", Toast.LENGTH_SHORT).show();
            return false;
        }

        MifareUltralight mu = MifareUltralight.get(tag);
        try {
            mu.connect();
            /*每页写入两个字符*/
            mu.writePage(4, msg.substring(0, 2).getBytes(Charset.forName("GBK")));
            // Each 4-byte page takes two characters, which is two 2-byte Chinese characters in
            // GBK; only the first 8 characters reach pages 4 to 7 and the rest are dropped.
            mu.writePage(5, msg.substring(2, 4).getBytes(Charset.forName("GBK")));
            mu.writePage(6, msg.substring(4, 6).getBytes(Charset.forName("GBK")));
            mu.writePage(7, msg.substring(6, 8).getBytes(Charset.forName("GBK")));
            return true;
        } catch (Exception e) {
        } finally {
            try {
                mu.close();
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 写数据
     */
    public boolean writeMifareClassicTag(Tag tag, String msg) {
        // Writes the string bytes into the data blocks listed in block, 16 bytes per block, and
        // stops at 720 bytes (45 blocks × 16); it returns false when the tag is not MifareClassic,
        // the text is too long, or an IOException occurs.
        MifareClassic mifareTag = MifareClassic.get(tag);
        boolean auth = false;
        if (mifareTag != null) {
            try {
                //Enable I/O operations to the tag from this TagTechnology object.
                mifareTag.connect();
                Log.i("write", "----connect-------------");

                // The bytes use the platform default charset, so the 720-byte limit applies to
                // encoded bytes, not characters.
                byte[] data = msg.getBytes();
                if (data.length > 720) {
                    Toast.makeText(getBaseContext(), "字符过长，内存不足", Toast.LENGTH_SHORT).show();
                    return false;
                }

                // num is the number of full 16-byte blocks and j is the sector that holds the
                // partial tail block: 100 bytes give num=6 (48 bytes per sector means sectors 1
                // and 2) and j=100/48+1=3, whose first data block is block[6]=12.
                int num = (int) (data.length / 16);
                System.out.println("num= " + num);
                int j = (int) (data.length / 48) + 1;
                System.out.println("" + j);
                blockBuffer = new byte[16];
                // A length that is not a multiple of 16 writes the full blocks first and then one
                // padded tail block; an exact multiple takes the other branch, so an empty string
                // writes nothing and still returns true.
                if (data.length % 16 != 0) {
                    int k = 1;
                    int m = 1;
                    for (int i = 1; i <= num; i++) { // 写入数据
                        auth = mifareTag.authenticateSectorWithKeyA(k, code);    // 验证密码，注意验证是按照“扇区+密码”逐个验证的
                        // block[i-1] walks the data-block list in order while k names the sector
                        // to authenticate; k moves up after every third block (m = 3, 6, 9 …),
                        // keeping k equal to the sector that owns block[i-1].
                        System.arraycopy(data, (i - 1) * 16, blockBuffer, 0, 16);   // 将要写的数据复制到数组
                        mifareTag.writeBlock(block[i - 1], blockBuffer);  // 写进标签中
                        if (m % 3 == 0) {
                            k++;
                        }
                        m++;
                    }

                    // Authenticates the tail block's sector before the final write; for 40 bytes
                    // num=2 and j=1, so the tail goes to block[2]=6 in sector 1.
                    auth = mifareTag.authenticateSectorWithKeyA(j, code);
                    byte[] byte1 = {(byte) 0};
                    blockBuffer = new byte[16];
                    // Copies the leftover bytes to the start of a fresh zeroed buffer; for 40
                    // bytes that is 8 bytes, and the zero written at index 8 ends the text.
                    System.arraycopy(data, num * 16, blockBuffer, 0, data.length % 16);
                    System.arraycopy(byte1, 0, blockBuffer, data.length % 16, 1);
                    mifareTag.writeBlock(block[num], blockBuffer);  // 写进标签中
                    mifareTag.close();
                    return true;
                } else {
                    int k = 1;
                    int m = 1;
                    // Same block-and-sector walk as the branch above, with no tail block because
                    // the data ends exactly on a block boundary.
                    for (int i = 1; i <= num; i++) { // 写入数据
                        auth = mifareTag.authenticateSectorWithKeyA(k, code);    // 验证密码，注意验证是按照“扇区+密码”逐个验证的
                        System.arraycopy(data, (i - 1) * 16, blockBuffer, 0, 16);   // 将要写的数据复制到数组
                        mifareTag.writeBlock(block[i - 1], blockBuffer);  // 写进标签中
                        // Appends each written block's hex to msg only to build the log line that
                        // follows; it does not change what is written.
                        msg += Util.ByteArrayToHexString(blockBuffer);
                        System.out.println("Block" + i + ": " + msg);
                        if (m % 3 == 0) {
                            k++;
                            System.out.println("扇区j的值为：" + k);
                        }
                        m++;
                    }
                    mifareTag.close();
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    mifareTag.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }



    /**
     * 用NDEF方式写数据到NFC卡
     *
     * @param tag
     * @param options
     * @return
     */
    public boolean writeTagNdef(Tag tag, NdefMessage options) {
        //计算消息长度
        byte[] barray = options.toByteArray();
        // The serialized length is compared with the tag's capacity before writing, so an
        // oversized message returns false without touching the tag.
        int tag_size = barray.length;

        try {
            //判断是不是ndef
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                // Returns false for a read-only tag, a tag too small for the message, or a tag
                // that is neither Ndef nor NdefFormatable, and true only after writeNdefMessage or
                // format completes.
                ndef.connect();
                if (!ndef.isWritable()) {
                    return false;
                }

                if (ndef.getMaxSize() < tag_size) {
                    return false;
                }
                ndef.writeNdefMessage(options);
                return true;
            } else {
                // For an unformatted tag, format(options) formats it and writes the message in one
                // call, and an IOException there becomes false.
                NdefFormatable format = NdefFormatable.get(tag);
                if (format != null) {
                    try {
                        format.connect();
                        format.format(options);
                        return true;
                    } catch (IOException e) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {

            // Any other exception, such as a failed connect or write, is reported to onNewIntent
            // as false, which it answers with retCode 4.
            return false;
        }
    }
}
