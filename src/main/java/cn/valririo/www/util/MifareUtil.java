/*
 * Converts data from an NFC MIFARE Classic tag into display text, driven by a cached card
 * configuration. readCardData rebuilds that configuration with getCard and takes either the tag
 * UID or one block that readBlock fetches after authenticateSector. It then hands the bytes to
 * formatCardData. formatCardData picks an encoding by the configured data type, cuts the result to
 * the configured character range with trimToIcRange, drops text that isGarbage flags, and wraps
 * what is left in the configured start and end symbols. formatCardIdData takes the same steps but
 * reads the bytes as characters instead of hex.
 */
package cn.valririo.www.util;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;
import android.text.TextUtils;
import android.util.Base64;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.M1Card;

import java.io.IOException;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import config.AppConfig;
import logging.Logger;
import logging.ErrorLogger;
import res.StringRes2;

/**
 * M1工具类
 */
public class MifareUtil {
    /**
     * 将字节数组转化为十六进制字符串（小写，无分隔符）
     */
    public static String bytesToHex(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // A null or empty array gives null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        char[] buffer = new char[2];
        for (int i = 0; i < src.length; i++) {
            // Each byte yields two lower-case digits from its high and low nibble, so (byte) 0xF3
            // gives "f3"; the 0x0F mask drops the sign bits that the shift carries in for negative
            // bytes.
            buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
            buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
            stringBuilder.append(buffer);
        }
        return stringBuilder.toString();
    }

    //自定义解析方法
    private static String hexToText(String str) {

        StringBuilder builder = new StringBuilder();

        boolean start = false;      //用于标记是否已出现非00字节（此后的00会被跳过）

        for (int i = 0; i < str.length() - 1; ) {
            String hex = str.substring(i, i + 2);
            i = i + 2;

            if (hex.equals("00")) {
                if (start) {
                    continue;
                }
            } else {
                start = true;
            }
            builder.append((char) Integer.parseInt(hex, 16));
        }
        return builder.toString();
    }

    /**
     * M1卡截取发送数据
     *
     * @param m1Card      m1卡配置
     * @param cardData 卡读取到的原始字符串
     * @return 截取后的字符串
     */
    private static String trimToIcRange(M1Card m1Card, String cardData) {
        // The range counts characters of the already converted string, not bytes, so hex text
        // needs two per byte. It applies only when the text is non-empty, start lies inside it and
        // start is below end; otherwise the input comes back unchanged.
        if (StringUtil.isNotEmpty(cardData) && m1Card.getIcCardStart() < cardData.length()
                && m1Card.getIcCardStart() < m1Card.getIcCardEnd()) {
            // An end past the text cuts to its end: "0a1b2c3d" with start 2 gives "1b2c" for end 6
            // and "1b2c3d" for end 20.
            if (cardData.length() < m1Card.getIcCardEnd()) {
                cardData = cardData.substring(m1Card.getIcCardStart());
            } else {
                cardData = cardData.substring(m1Card.getIcCardStart(), m1Card.getIcCardEnd());
            }
        }
        return cardData;
    }

    /**
     * 对传递进来的字节数组转换为字符串并做截取，添加前后缀等处理
     *
     * @param m1Card M1卡配置
     * @param data  数据数组
     * @return 格式化后的字符串
     */
    public static String formatCardData(M1Card m1Card, byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        // Without a card passed in, the configuration is rebuilt from AppConfig through
        // getCard(true), which also replaces the shared cached card.
        if (m1Card == null) {
            m1Card = MifareUtil.getCard(true);
            if (m1Card == null) {
                ErrorLogger.getInstance().log("formatByte2String 异常：M1Card 配置为空");
                return null;
            }
        }
        String subDataString = null;
        // Each type picks a conversion: 0 hex, 1 hex read back as characters, 2 Base64, 3
        // BytesCodec, 4 CardTextDecoder on trimmed hex, 5 hex as a decimal number, 6 a fixed
        // three-byte number, 7 hex passed to DecimalFormatter. Any other type leaves the string
        // null, so the method returns null.
        int curType = m1Card.getCardDataType();
        try {
            if (curType == 0) {
                subDataString = bytesToHex(data);//原始
                subDataString = trimToIcRange(m1Card, subDataString);
            } else if (curType == 1) {
                subDataString = bytesToHex(data);
                subDataString = hexToText(subDataString);//ASCII码
                subDataString = trimToIcRange(m1Card, subDataString);
            } else if (curType == 2) {
                // Base64.DEFAULT wraps lines and ends with a newline, and the range counts those
                // characters too. '+' and '=' are symbols rather than punctuation, so isGarbage
                // rejects Base64 text that holds them.
                subDataString = new String(Base64.encode(data, Base64.DEFAULT));//BASE64编码
                subDataString = trimToIcRange(m1Card, subDataString);
            } else if (curType == 3) {
                subDataString = BytesCodec.encode(data);
                subDataString = trimToIcRange(m1Card, subDataString);
            } else if (curType == 4) {
                subDataString = bytesToHex(data);
                subDataString = trimToIcRange(m1Card, subDataString);
                // The decoder gets hex that is already trimmed, so here the range is in hex
                // characters of the raw bytes, unlike type 1, where trimming follows decoding.
                subDataString = CardTextDecoder.decode(subDataString);
            } else if (curType == 5) {
                String inputHexString = bytesToHex(data);//十进制
                subDataString = trimToIcRange(m1Card, inputHexString);
                // The trimmed hex is read as one unsigned base-16 number, so "01ff" gives "511"
                // and leading zero bytes leave no digits.
                BigInteger bigInteger = new BigInteger(subDataString, 16);
                subDataString = bigInteger.toString();
            } else if (curType == 6) {
                // Only the first three bytes count, in little-endian order, and the configured
                // range is not applied: bytes 01 02 03 give 0x030201 = 197121, printed as
                // "00197121". Fewer than three bytes leave the result null.
                if (data.length >= 3) {
                    // 前三个字节按小端序组成整数
                    int threeByteNumber = ((data[2] & 0xff) << 16) | ((data[1] & 0xff) << 8) | (data[0] & 0xff);
                    subDataString = String.format("%08d", threeByteNumber);
                    Logger.log("输出结果：" + subDataString);
                }
            } else if (curType == 7) {
                subDataString = bytesToHex(data);
                subDataString = DecimalFormatter.format(subDataString);
                subDataString = trimToIcRange(m1Card, subDataString);
            }
        } catch (Exception e) {
            // Any exception from a conversion step is logged and turns into null, so callers see
            // null rather than an exception.
            ErrorLogger.getInstance().log("formatByte2String 异常：" + e.toString());
            return null;
        }
        Logger.debug("chl", "dataString = " + subDataString);

        // The garbage check runs only on non-empty text; empty text falls through to the null
        // return below.
        if (!TextUtils.isEmpty(subDataString)) {
            //非法字符串不显示
            if (isGarbage(subDataString)) {
                return null;
            }
        }

        if (StringUtil.isEmpty(subDataString)) {
            return null;
        }

        // The symbols are added after the garbage check, so punctuation or symbols in them never
        // cause a rejection.
        subDataString = m1Card.getIcCardStartSymbel() + subDataString + m1Card.getIcCardEndSymbel();
        Logger.debug("chl", "sub  dataString = " + subDataString);
        return subDataString;
    }

    /**
     * Shared by every caller of getCard; readCardData, and a formatCardData call made without a
     * card, both replace it with a fresh read of AppConfig.
     */
    public static M1Card cachedCard = null;

    /**
     * With reset false an existing card is reused; with reset true, or on first use, a new M1Card
     * is built from the current AppConfig values and stored in cachedCard.
     */
    public static M1Card getCard(boolean reset) {
        if (reset || cachedCard == null) {
            cachedCard = new M1Card(AppConfig.getM1Sector(),
                    AppConfig.getM1Block(),
                    AppConfig.getM1Password(),
                    AppConfig.getM1CardDataType(),
                    AppConfig.getM1IcCardStart(),
                    AppConfig.getM1IcCardEnd(),
                    AppConfig.getM1CardMode(),
                    AppConfig.getM1IcCardStartSymbol(),
                    AppConfig.getM1IcCardEndSymbol());
        }

        return cachedCard;
    }

    /**
     * 对读取到的标签对象进行Mifare类型读取
     *
     * @param tag 卡片标签
     * @return 卡片数据
     */
    public static String readCardData(Tag tag) {
        if (tag == null) {
            Logger.debug("chl", "getIdOrBlockData tag is null");
            return null;
        }
        // The configuration is reread on every read, so changed settings apply to the next tag.
        M1Card m1Card = getCard(true);
        byte[] data = null;
        // In card-id mode the tag UID bytes are formatted directly and no sector is authenticated.
        if (AppConfig.isM1ReadCardId()) {
            data = tag.getId();//卡号
            return formatCardData(m1Card, data);
        } else {
            // readBlock returns null on any failure, and formatCardData then returns null as well.
            int curSector = AppConfig.getM1Sector();
            int curBlock = AppConfig.getM1Block();
            String password = AppConfig.getM1Password();
            data = readBlock(tag, curSector, curBlock, password);
        }
        return formatCardData(m1Card, data);
    }

    /**
     * 判断是否为乱码：
     * 1、去除特殊字符：空格、制表符、换车符、换行符等
     * 2、去除标点符号
     * 3、判断该字符串是否为数字或英文字母或中文
     *
     * @param oldStr 待检查的字符串
     * @return true:乱码    false:不是乱码
     */
    private static boolean isGarbage(String oldStr) {
        // After whitespace and Unicode punctuation are removed, any character outside letters,
        // digits and the 4E00–9FA5 ideograph range marks the text as garbage. Symbols such as '+',
        // '$' or '=' are not \p{P}, so "A+B" is garbage while "A-B" is not. A control char, such
        // as the char 0 that hexToText can keep, also fails.
        try {
//1、删除其中空白字符
            Pattern whitespace = Pattern.compile("\\s*|\t*|\r*|\n*");
            Matcher matcher = whitespace.matcher(oldStr);
            String after = matcher.replaceAll("");
//2、去除标点符号
            after = after.replaceAll("\\p{P}", "").trim();

//3、判断该字符串是否为数字或英文字母或中文
            char[] charArray = after.toCharArray();
            // Text with nothing left after the removals, such as " ,.", counts as garbage.
            if (charArray != null && charArray.length == 0) return true;

            int length = charArray != null ? charArray.length : 0;
            for (int i = 0; i < length; i++) {
                // 判断字符是否是数字、字母或汉字
                boolean letter = Character.isLetterOrDigit(charArray[i]);
                String simpleChinese = "" + charArray[i];
                boolean isChinese = simpleChinese.matches("[\u4E00-\u9FA5]+");
                if (!letter && !isChinese) {
                    return true;
                }
            }
        } catch (Exception e) {
            // An exception here is only printed, and the text is then treated as valid.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 验证扇区，这里分别用了A/B区密码验证
     *
     * @param classic   MifareClassic对象
     * @param curSector 当前验证的扇区
     * @param password  密码
     * @return 验证结果
     * @throws IOException IOException
     */
    public static boolean authenticateSector(MifareClassic classic, int curSector, byte[] password) throws IOException {
        // The same key is tried as key A first and then as key B. An IOException from either
        // attempt, such as a lost tag, propagates to the caller.
        if (classic.authenticateSectorWithKeyA(curSector, password)) {
            return true;
        } else if (classic.authenticateSectorWithKeyB(curSector, password)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 对传递进来的字节数组转换为字符串并做截取，添加前后缀等处理
     *
     * @param m1Card M1卡配置
     * @param data  数据数组
     * @return 格式化后的字符串
     */
    public static String formatCardIdData(M1Card m1Card, byte[] data) {
        // Unlike formatCardData, types 0, 1 and 4 start from new String(data) in the platform
        // charset rather than from hex. Type 1 expects the bytes to hold hex digits already, so
        // the text "41" gives "A". Only types 0 to 4 are handled, and no try block wraps the
        // conversions, so an exception reaches the caller.
        if (data == null || data.length == 0) {
            return null;
        }
        if (m1Card == null) {
            m1Card = MifareUtil.getCard(true);
            if (m1Card == null) {
                ErrorLogger.getInstance().log("mt3_cardIdformatByte2String 异常：M1Card 配置为空");
                return null;
            }
        }
        String subDataString = null;
        int curType = m1Card.getCardDataType();
        if (curType == 0) {
            subDataString = new String(data);//原始
            subDataString = trimToIcRange(m1Card, subDataString);
        } else if (curType == 1) {
            subDataString = new String(data);
            subDataString = hexToText(subDataString);//ASCII码
            subDataString = trimToIcRange(m1Card, subDataString);
        } else if (curType == 2) {
            subDataString = new String(Base64.encode(data, Base64.DEFAULT));//BASE64编码
            subDataString = trimToIcRange(m1Card, subDataString);
        } else if (curType == 3) {
            subDataString = BytesCodec.encode(data);
            subDataString = trimToIcRange(m1Card, subDataString);
        } else if (curType == 4) {
            subDataString = new String(data);
            subDataString = trimToIcRange(m1Card, subDataString);
            subDataString = CardTextDecoder.decode(subDataString);
        }
        Logger.debug("chl", "dataString = " + subDataString);

        if (!TextUtils.isEmpty(subDataString)) {
            //非法字符串不显示
            if (isGarbage(subDataString)) {
                return null;
            }
        }

        if (StringUtil.isEmpty(subDataString)) {
            return null;
        }

        subDataString = m1Card.getIcCardStartSymbel() + subDataString + m1Card.getIcCardEndSymbel();
        Logger.debug("chl", "sub  dataString = " + subDataString);
        return subDataString;
    }


    /**
     * 读取从卡里读取数据
     *
     * @param tag      Tag对象
     * @param secIndex 扇区
     * @param blkIndex 块
     * @param password 密码
     * @return 块数据
     */
    public static byte[] readBlock(Tag tag, int secIndex, int blkIndex, String password) {
        // MifareClassic.get gives null for a tag without MIFARE Classic support; connect then
        // throws and the generic catch below reports it.
        MifareClassic classic = MifareClassic.get(tag);
        byte[] blkBytes;
        try {
            classic.connect();
            // The card type, counts and size are read only for the debug log.
            int type = classic.getType();//获取TAG的类型
            //卡片类型
            String typeS = "";
            switch (type) {
                case MifareClassic.TYPE_CLASSIC:
                    typeS = "TYPE_CLASSIC";
                    break;
                case MifareClassic.TYPE_PLUS:
                    typeS = "TYPE_PLUS";
                    break;
                case MifareClassic.TYPE_PRO:
                    typeS = "TYPE_PRO";
                    break;
                case MifareClassic.TYPE_UNKNOWN:
                    typeS = "TYPE_UNKNOWN";
                    break;
            }
            int SectorCount = classic.getSectorCount();//获取TAG中包含的扇区数
            int BlockCount = classic.getBlockCount();//获取TAG中包含的块数
            int size = classic.getSize();//获取TAG的存储空间

            String metaInfo = "";
            metaInfo += "卡片类型：" + typeS + "\n" + "共" + SectorCount + "个扇区\n"
                    + "共" + BlockCount + "个块\n" + "存储空间: " + size + "B\n";
            Logger.debug("chl", "metaInfo == " + metaInfo);

            // A sector beyond the card's count returns null before any authentication; the finally
            // block still closes the connection.
            if (secIndex >= SectorCount) {
                Logger.debug("chl", "xxxxxx---->curSector = " + secIndex + " 大于sectorCount，sectorCount = " + SectorCount);
                return null;
            }
            byte[] defaultKey = MifareClassic.KEY_DEFAULT;
            boolean sectorMatch;
            // A configured password is turned from hex into the key bytes; an empty one falls back
            // to MifareClassic.KEY_DEFAULT.
            if (StringUtil.isNotEmpty(password)) {
                sectorMatch = authenticateSector(classic, secIndex, StringUtil.hexToBytes(password));
            } else {
                sectorMatch = authenticateSector(classic, secIndex, defaultKey);
            }

            if (sectorMatch) {
                String infoS = "Sector " + secIndex + ":验证成功\n";
                int bCount = classic.getBlockCountInSector(secIndex);
                // blkIndex is relative to the sector: on a 1K card sector 2 starts at block 8, so
                // blkIndex 1 reads absolute block 9. bCount comes from the card, so the bound fits
                // sectors of any size.
                int bIndex = classic.sectorToBlock(secIndex);//把扇区转换为块，并返回块索引
                if (blkIndex >= bCount) {//如果当前验证的块大于了块的总数
                    Logger.debug("chl", "xxxxxx---->curBlock = " + blkIndex + " 大于blockCount，blockCount = " + bCount);
                    return null;
                }
                // MifareClassic.readBlock returns one 16-byte block.
                blkBytes = classic.readBlock(blkIndex + bIndex);
                Logger.debug("chl", infoS + "BlockIndex " + bIndex + " : " + blkBytes + "\n");
                return blkBytes;
            } else //验证当前扇区失败
            {
                String infoS = "Sector " + secIndex + ":验证失败\n";
                Logger.debug("chl", infoS);
                // After a failed authentication a password message is shown and control falls
                // through to the final null.
                ManagerApp.getInstance().showMessage(StringRes2.password_error);
            }
        } catch (TagLostException e) {
            e.printStackTrace();
            // Losing the tag during the read shows a keep-the-card message; any other exception
            // shows its own text, and both paths return null.
            ManagerApp.getInstance().showMessage(StringRes2.do_not_remove_the_card);
        } catch (Exception e) {
            e.printStackTrace();
            ManagerApp.getInstance().showText(e.toString());
        } finally {
            try {
                if (classic != null) {
                    // Close runs on every path, including the early null returns, which frees the
                    // tag for the next read.
                    classic.close();//关闭连接
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
