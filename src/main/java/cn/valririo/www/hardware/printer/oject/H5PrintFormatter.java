/*
 * Turns receipt data into a list of text strings for a receipt printer. Each instance holds one of
 * three sources, and toPrintStrings checks them in a fixed order: a raw template text, then one
 * window of a multi-window order, then a single order rendered through a configured template. For
 * the single order, initColumnWidths picks the template and column widths for the printer's line
 * length, the item block is cut out of that template, and appendProductItem renders each product
 * with those widths. The printer, its helper, the item template and the widths are all held in
 * instance fields set during toPrintStrings, which is synchronized and must set them before the
 * item helpers run.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.SaleSettings;
import cn.valririo.www.util.StringUtil2;
import cn.valririo.www.util.StringUtil3;
import cn.valririo.www.vo.H5PrintContent;
import cn.valririo.www.vo.H5PrintProductItem;
import cn.valririo.www.vo.H5SuperPrintContent;
import cn.valririo.www.vo.SdkUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;

import api.PayConstants;
import config.AppConfig;
import config.PrintConfig;
import device.PrintUtil;
import device.ReceiptPrinter;
import logging.Logger;
import res.StringRes2;

/**
 * 打印H5格式的内容，返回String列表
 */
public class H5PrintFormatter extends BaseReceiptPrinter {
    /**
     * Only one of printContent, superPrintContent and templateText is set by each constructor;
     * toPrintStrings uses templateText if it is non-empty, then superPrintContent, then
     * printContent, and returns null when none is set.
     */
    private H5PrintContent printContent;
    private H5SuperPrintContent superPrintContent;
    private int windowIndex;
    /**
     * 商品区内模板,根据块方式解析
     */
    private String itemTemplate;
    /**
     * 模板
     */
    private String templateText;
    /**
     * 商品名宽度(英文)，
     */
    private int nameWidth;
    /**
     * 商品单价，合计宽度
     */
    private int priceWidth;
    /**
     * 数量宽度
     */
    private int numWidth;
    /**
     * 配置模板
     */
    private String configTemplate;

    /**
     * 商品名称缩进
     */
    private int nameIndent;

    /**
     * Renders a single order through the line-length template chosen in initColumnWidths.
     */
    public H5PrintFormatter(H5PrintContent printContent) {
        this.printContent = printContent;
    }

    /**
     * Renders only the window at windowIndex of the multi-window content, so windowIndex must be a
     * valid position in its print list.
     */
    public H5PrintFormatter(H5SuperPrintContent superPrintContent, int windowIndex) {
        this.superPrintContent = superPrintContent;
        this.windowIndex = windowIndex;
    }

    /**
     * The given text is printed line by line after markup replacement, with no field substitution
     * except the invoice line.
     */
    public H5PrintFormatter(String templateText) {
        this.templateText = templateText;
    }

    /**
     * Appends one product to builder by filling the item template. A long name either takes over
     * spare spaces after its placeholder or wraps onto extra lines aligned under the name column.
     * Needs printer, printUtil, itemTemplate and the width fields to be set first by
     * toPrintStrings and initColumnWidths.
     */
    private void appendProductItem(H5PrintProductItem item, StringBuilder builder) {
        // The remark placeholder is removed, together with its line break when it sits alone on a
        // line, so it never leaves an empty line.
        String curItemTemplate= itemTemplate.replace("#{备注}\n","").replace("#{备注}","");
        // Numeric columns are padded to the widths set in initColumnWidths; the original-price
        // subtotal gets one extra column.
        curItemTemplate = curItemTemplate.replace("#{条码}", item
                .getBarcode())
                .replace("#{商品规格}", item.getSpecification())
                .replace("#{单价}", StringUtil3.pad(' ', priceWidth, item
                        .getPrice(), printer))
                .replace("#{数量}", StringUtil3.pad(' ', numWidth, item.getNum(),
                        printer))
                .replace("#{小计}", StringUtil3.pad(' ', priceWidth, item
                        .getTotalAmount(), printer))
                .replace("#{折后价}", StringUtil3.pad(' ',priceWidth, item
                        .getDstPrice(), printer))
                .replace("#{折扣}", StringUtil3.pad(' ', numWidth, item
                        .getDiscount(), printer))
                .replace("#{颜色尺码}", StringUtil3.pad(' ', priceWidth, item.getColorSizes(), printer))
                .replace("#{导购员}", item.getGuider())
                .replace("#{单位}", item.getProductUnit())
                .replace("#{税费}", StringUtil3.pad(' ', priceWidth, item.getTaxFee(), printer))
                .replace("#{税后单价}", StringUtil3.pad(' ', priceWidth, item.getPriceWithoutTax(), printer))
                .replace("#{商品原价小计}",StringUtil3.pad(' ', priceWidth + 1,
                        item.getOriginalItemAmount(), printer));

        // The name placeholder is filled last, because how it is filled depends on the name's
        // printed width.
        String name = item.getProductName();

        // 统计模板中商品名称后面的空格数
        nameIndent = 0;
        // Adding 7, the length of the name placeholder, moves past it so the loop counts the
        // spaces that follow it in the template.
        int nameIndex = itemTemplate.indexOf("#{商品名称}") + 7;
        int length = itemTemplate.length();
        while (nameIndex < length && itemTemplate.charAt(nameIndex) == ' ') {
            nameIndent++;
            nameIndex++;
        }

        // Four of the trailing spaces are kept as a column gap and the rest become room the name
        // may grow into. For example, 7 spaces give nameIndent 3, so with nameWidth 12 a name up
        // to 15 columns wide stays on one line.
        if (nameIndent < 4) {
            nameIndent = 0;

        } else {
            nameIndent -= 4;
        }

        // Width is measured in printer columns, not characters, so wide characters count for more
        // than one column.
        int nameSize = StringUtil3.getPrintWidth(name, printer);

        // When the name already ends its template line, nothing follows it to keep aligned, so it
        // is only fitted to nameWidth.
        boolean needNewLine = curItemTemplate.contains("#{商品名称}\n");
        Logger.log("tst", "needNewLine===" + needNewLine);
        if (!needNewLine) {
            if (nameSize > nameWidth) {
                if (nameSize > nameWidth + nameIndent) {
                    // Too long even for the spare spaces: the template is written line by line
                    // here, and the name wraps onto lines of its own.
                    String[] linesStr = curItemTemplate.split("\n");
                    for (String tmpline : linesStr) {
                        if (tmpline.contains("#{商品名称}")) {
                            StringBuilder spaceFrontBuf = new StringBuilder();
                            // The text before the placeholder, with style and emphasis markers
                            // stripped, gives how many columns later name lines must be indented
                            // to start under the first one.
                            String nameStr = tmpline.substring(0, tmpline
                                    .indexOf("#{商品名称}"));
                            if (nameStr.contains(printer.emphasisStart)) {
                                nameStr = nameStr.replace(printer.emphasisStart, "");
                            }
                            if (nameStr.contains(printer.styleStart)) {
                                nameStr = nameStr.replace(printer.styleStart, "");
                            }

                            if (nameStr.contains(printer.emphasisEnd)) {
                                nameStr = nameStr.replace(printer.emphasisEnd, "");
                            }
                            if (nameStr.contains(printer.styleEnd)) {
                                nameStr = nameStr.replace(printer.styleEnd, "");
                            }
                            int frontSpaceNum = StringUtil3.countWidth(nameStr, false, printer);
                            for (int i = 0; i < frontSpaceNum; i++) {
                                spaceFrontBuf.append(' ');
                            }
                            // Each piece holds up to nameWidth + nameIndent columns, the same room
                            // the first line gets.
                            List<String> nameLines = printUtil.splitByWidth(name,
                                    nameWidth + nameIndent);
                            for (int i = 0; i < nameLines.size(); i++) {
                                if (i == 0) {
                                    if (nameIndent > 0) {
                                        StringBuilder buff = new StringBuilder();
                                        buff.append("#{商品名称}");
                                        for (int k = 0; k < nameIndent; k++) {
                                            buff.append(' ');
                                        }
                                        Logger.log("tst","===="+buff+"====");

                                        // The placeholder and its nameIndent spaces are replaced
                                        // together so the first piece fills the whole name column
                                        // without pushing the later columns right.
                                        tmpline = tmpline.replace(buff.toString(),
                                                StringUtil3.fitWidth(nameWidth + nameIndent, nameLines.get(i), printer));

                                    } else {
                                        tmpline = tmpline.replace("#{商品名称}",
                                                StringUtil3.fitWidth(nameWidth, nameLines.get(i), printer));
                                    }
                                    builder.append(tmpline + printer.lineEnd);
                                    // The template has now been written out here line by line, so
                                    // it is cleared to stop the append after the loop writing it
                                    // twice.
                                    curItemTemplate = "";

                                } else {
                                    // A continuation line repeats the emphasis or style markers of
                                    // the template line so the whole name prints in the same
                                    // style.
                                    if (StringUtil3.isNotEmpty(printer.emphasisStart)&&tmpline.contains(printer.emphasisStart)) {
                                        String tmpWorkItem = printer.emphasisStart + nameLines.get(i) + printer.emphasisEnd;
                                        builder.append(spaceFrontBuf.toString()
                                                + StringUtil3.fitWidth(maxLineLen -2, tmpWorkItem, printer)
                                                + printer.lineEnd);
                                    }else if(StringUtil3.isNotEmpty(printer.styleStart)&&tmpline.contains(printer.styleStart)){
                                        String tmpWorkItem = printer.styleStart + nameLines.get(i) + printer.styleEnd;
                                        builder.append(spaceFrontBuf.toString()
                                                + StringUtil3.fitWidth(maxLineLen-2,  tmpWorkItem, printer)
                                                + printer.lineEnd);
                                    } else {
                                        builder.append(spaceFrontBuf.toString()
                                                + StringUtil3.fitWidth(maxLineLen -2, nameLines.get(i), printer)
                                                + printer.lineEnd);
                                    }
                                }
                            }
                        } else {
                            // Lines without the name are copied as they are; splitting on newlines
                            // and rejoining with the printer's line end keeps the line breaks.
                            builder.append(tmpline + printer.lineEnd);
                        }
                    }
                } else {
                    // The name is wider than nameWidth but fits the spare room: exactly as many
                    // spaces as it overflows are removed with the placeholder. For example,
                    // nameWidth 12 and a 14-column name remove the placeholder plus 2 spaces, so
                    // the columns after it stay aligned.
                    int spaceLen = nameSize - nameWidth;
                    StringBuffer spaceBuf = new StringBuffer(16);

                    for (int i = 0; i < spaceLen; i++) {
                        spaceBuf.append(' ');
                    }
                    Logger.i("PPPPPP spaceBuf = " + spaceBuf);

                    curItemTemplate = curItemTemplate.replace("#{商品名称}"
                            + spaceBuf, name);
                }
            } else {
                // Short names are fitted to nameWidth so the columns after them line up.
                curItemTemplate = curItemTemplate.replace(
                        "#{商品名称}", StringUtil3.fitWidth(nameWidth, name, printer));
            }
        } else {
            curItemTemplate = curItemTemplate.replace(
                    "#{商品名称}", StringUtil3.fitWidth(nameWidth, name, printer));
        }
        builder.append(curItemTemplate);
        // Product attributes print on their own line after the product, in parentheses.
        if (!StringUtil3.isEmpty(item.getAttributeName())){
            builder.append("(" + item.getAttributeName() + ")" + printer.lineEnd);
        }
    }

    /**
     * Chooses the receipt template and the name, price and quantity column widths for maxLineLen,
     * then lets the wide-name setting widen the name column.
     */
    private void initColumnWidths() {
        Logger.i("DDDDDD maxLineLen:" + maxLineLen);
        // Only 32, 48 and 64 have their own templates; any other line length, 42 included, uses
        // the 48-column one.
        switch (maxLineLen) {
            case 32:
                configTemplate = PrintConfig.template32;
                break;
            case 48:
                configTemplate = PrintConfig.template48;
                break;
            case 64:
                configTemplate = PrintConfig.template64;
                break;
            default:
                configTemplate = PrintConfig.template48;
                break;
        }

        // The template is parsed before it is checked for #item, so that check runs on the parsed
        // text.
        configTemplate = StringUtil2.parseTemplate(configTemplate);

        /*
          根据模板类型决定宽度
         */
        nameIndent = 0;
        // A template with an #item block gets explicit widths for name, price and quantity; for
        // line lengths other than the four listed, the widths are left as they are.
        if (configTemplate.contains("#item")) {
            if (maxLineLen == 32) {
                nameWidth = 12;
                priceWidth = 5;
                numWidth = 3;
            } else if (maxLineLen == 42) {
                nameWidth = 12;
                priceWidth = 5;
                numWidth = 3;
            } else if (maxLineLen == 48) {
                nameWidth = 12;
                priceWidth = 5;
                numWidth = 3;
            } else if (maxLineLen == 64) {
                nameWidth = 14;
                priceWidth = 6;
                numWidth = 4;
            }
        } else {
            if (maxLineLen == 32) {
                nameWidth = 12;
                nameIndent = 2;
            } else if (maxLineLen == 42) {
                nameWidth = 12;
                nameIndent = 5;
            } else if (maxLineLen == 48) {
                nameWidth = 12;
                nameIndent = 7;
            } else if (maxLineLen == 64) {
                nameWidth = 13;
                nameIndent = 7;
            }
        }

        /*
          加宽商品名称列
         */
        if (SaleSettings.useWideNameColumn()) {
            // The wide-name setting overrides the width chosen above; a line length other than 32,
            // 48 or 64 gets 30.
            if (maxLineLen == 32) {
                nameWidth = 16;
            } else if (maxLineLen == 48) {
                nameWidth = 20;
            } else if (maxLineLen == 64) {
                nameWidth = 36;
            } else {
                nameWidth = 30;
            }
        }
    }

    @Override
    public synchronized List<String> toPrintStrings(ReceiptPrinter prt) {
        // The printer and its helper are stored in fields because appendProductItem and
        // initColumnWidths read them.
        printer = prt;
        printUtil = new PrintUtil(printer);
        List<String> printString = new ArrayList<>();

        // Raw text: markup pairs are replaced with the printer's control strings and each line is
        // printed as is.
        if (!TextUtils.isEmpty(templateText)) {
            String printStr = this.templateText
                    .replace("[[", printer.styleStart)
                    .replace("]]", printer.styleEnd)
                    .replace("[%", printer.emphasisStart)
                    .replace("%]", printer.emphasisEnd);

            Logger.i("FFFFFF printStr = " + printStr);
            // Carriage returns are dropped so text with Windows line endings splits into the same
            // lines.
            printStr = printStr.replace("\r", "");
            String[] printStrs = printStr.split("\\n");

            for (String str : printStrs) {
                if (str != null) {
                    // An invoice line needs all three markers. The text between the two order
                    // markers is the order number, and the whole line becomes an invoice command
                    // built from it.
                    if (str.contains("#{电子发票}") && str.contains("##订单号") && str.contains("订单号##")) {
                        Logger.i("电子发票string。。。。。" + str);
                        int orderIndex = str.indexOf("##订单号");
                        int orderLastIndex = str.indexOf("订单号##");
                        // Adding 5, the length of the opening order marker, points to where the
                        // order number starts. Requiring it before the closing marker skips an
                        // empty number: in "##订单号A1订单号##" the number is "A1".
                        if (orderIndex + 5 < orderLastIndex) {
                            String orderNo = str.substring(orderIndex + 5, orderLastIndex);
                            Logger.i("orderNo......" + orderNo);
                            String invoiceApiUri = PayConstants.baseUrl + "invoice/Home/MyInvoice?account=" + AppConfig.loginAccount.getAccount() + "&webOrderNo=" + orderNo;
                            Logger.i("invoiceApiUri = " + invoiceApiUri);
                            // The whole line is replaced, so any other text on it is dropped.
                            str = "#INVOICE{" + invoiceApiUri + "}";
                            Logger.i("电子发票last。。。。。" + str);
                        }
                    }
                    printString.add(str + printer.lineEnd);
                }
            }

            return printString;
        }

        // superPrintContent
        if (superPrintContent != null) {
            // Only the selected window is printed: company title, window and order details, then
            // its products and the order totals.
            List<H5SuperPrintContent.WindowItem> windowItems = superPrintContent.getPrintLists();
            H5SuperPrintContent.WindowItem windowItem = windowItems.get(windowIndex);
            if (windowItem != null) {
                //总部信息
                printString.addAll(printUtil.toTitleLines(superPrintContent.getCompany() + printer.lineEnd));
                printString.add("取餐口:" + windowItem.getWindowName() + printer.lineEnd);
                printString.add("牌号:" + superPrintContent.getMarkNo() + printer.lineEnd);
                printString.add("点送方式:" + superPrintContent.getDeliveryType() + printer.lineEnd);
                printString.add("单据号:" + superPrintContent.getOrderNum() + printer.lineEnd);
                printString.add("下单时间:" + superPrintContent.getDatetime() + printer.lineEnd);

                printString.add(printUtil.getDividerLine() + printer.lineEnd);

                printString.add("商品名称            单价    数量      小计" + printer.lineEnd);
                List<H5SuperPrintContent.WindowItem.ProductItem> productItems = windowItem.getProduct();
                // Set.add returns false for a combo already seen, so each combo's heading prints
                // once, before its first item.
                HashSet<String> comboUids = new HashSet<String>();
                for (int j = 0; j < productItems.size(); j++) {
                    H5SuperPrintContent.WindowItem.ProductItem productItem = productItems.get(j);
                    if (!TextUtils.isEmpty(productItem.comboUid) &&
                            !TextUtils.isEmpty(productItem.getComboInfo()) &&
                            comboUids.add(productItem.comboUid)) {
                        printString.add(productItem.getComboInfo() + printer.lineEnd);
                    }
                    String itemPrintTemplate = "#{商品名称}       #{单价}    #{数量}    #{小计}" + printer.lineEnd;
                    // The layout here counts characters, not print width, and uses fixed spacing
                    // instead of the template widths.
                    int nameLen=productItem.getProductName().length();
                    String replaceStr="";
                    int iLen=6;
                    // Names under 7 characters are padded to 7, and the price field is padded to
                    // 6.
                    if(nameLen<7){
                        int iSpaceLen=7-nameLen;
                        for (int i=0;i<iSpaceLen;i++){
                            replaceStr=replaceStr+" ";
                        }
                    }else if(nameLen>=7&&nameLen<=14){
                        replaceStr="";
                        iLen=6-(nameLen-7);
                        replaceStr="";
                    }else{
                        replaceStr="";
                        replaceStr=replaceStr+printer.lineEnd;
                        iLen=17;
                    }

                    itemPrintTemplate = itemPrintTemplate.replace("#{商品名称}", productItem.getProductName()+replaceStr)
                            .replace("#{商品规格}", productItem.getSpecification())
                            .replace("#{单价}",StringUtil3.pad(' ',iLen,productItem.getPrice(),printer))
                            .replace("#{数量}", productItem.getNum())
                            .replace("#{小计}", productItem.getTotalAmount());
                    printString.add(itemPrintTemplate);
                    if (!StringUtil3.isEmpty(productItem.getAttributeName())){
                        printString.add("(" + productItem.getAttributeName() + ")" + printer.lineEnd);
                    }
                }
                printString.add(printUtil.getDividerLine());

                // The totals block uses fixed Chinese labels; its values come from the content
                // object as given.
                String summaryTemplate = "原价：#{总计}      总数：#{总数}\n" +
                        "现价：#{应收}      支付：#{支付方式}\n" +
                        "实收：#{实收}\n";
                summaryTemplate = summaryTemplate.replace("#{总计}", superPrintContent.getOriginalAmount())
                        .replace("#{总数}", superPrintContent.getAllCnt())
                        .replace("#{应收}", superPrintContent.getDiscountAmount())
                        .replace("#{支付方式}", superPrintContent.getPayment())
                        .replace("#{实收}", superPrintContent.getTakeMoney());
                printString.add(summaryTemplate);

                printString.add(printUtil.getDividerLine());
                printString.add("              欢迎光临！" + printer.lineEnd + printer.lineEnd);
            }
            return printString;

        } else if (printContent != null) {

            // Must run first: it sets the template and the widths that appendProductItem reads.
            initColumnWidths();

            // The same markup pairs as for raw text are turned into printer control strings.
            String str = this.configTemplate
                    .replace("[[", printer.styleStart)
                    .replace("]]", printer.styleEnd)
                    .replace("[%", printer.emphasisStart)
                    .replace("%]", printer.emphasisEnd);

            Logger.i("FFFFFF printStr = " + str);
            str = str.replace("\r", "");

            // The store name comes from the logged-in account; with no account or an empty name,
            // the placeholder is removed.
            String companyName = "";

            SdkUser user = AppConfig.loginAccount;
            if (user != null) {
                companyName = user.getCompany();
            }

            if (companyName != null && !companyName.equals("")) {
                str = str.replace("#{店名}", companyName);
            } else {
                str = str.replace("#{店名}", "");
            }

            // The order-number field is wrapped in emphasis markers; every other header and total
            // field is substituted as it is.
            str = str.replace("#{牌号}", printer.emphasisStart
                    + printContent.getMarkNo() + printer.emphasisEnd)
                    .replace("#{单据号}", printContent.getOrderNum())
                    .replace("#{下单时间}", printContent.getDatetime())
                    .replace("#{总数}", printContent.getAllCnt())
                    .replace("#{总计}", printContent.getOriginalAmount())
                    .replace("#{应收}", printContent.getDiscountAmount())
                    .replace("#{实收}", printContent.getTakeMoney())
                    .replace("#{整单折扣}", printContent.getDiscount())
                    .replace("#{支付方式}", printContent.getPayment())
                    .replace("#{店址}", printContent.getAddress())
                    .replace("#{点送方式}", printContent.getDeliveryType())
                    .replace("#{联系电话}", printContent.getStoreTel())
                    .replace("#{流水号}", printContent.getSerialNumber())
                    .replace("#{收银员姓名}", printContent.getCashierName())
                    .replace("#{收银员工号}", printContent.getCashierNumber())
                    .replace("#{仓库}", printContent.getWarehouseName())
                    .replace("#{档口}", printContent.getDangkou())
                    .replace("#{预约时间}", printContent.getReservationTime())
                    .replace("#{打印时间}", printContent.getPrintTime())
                    .replace("#{结账时间}", printContent.getCheckoutTime())
                    .replace("#{就餐人数}", printContent.getPeopleNum())
                    .replace("#{单号}", printContent.getSn())
                    .replace("#{模糊手机号}", printContent.getFuzzyPhoneNumber())
                    .replace("#{找零}", printContent.getChangeMoney())
                    .replace("#{已付}", printContent.getHasPayMoney())
                    .replace("#{尾款}", printContent.getFinalPayment())
                    .replace("#{存零}", printContent.getChangeSave())
                    .replace("#{会员姓名}", printContent.getCustomerName())
                    .replace("#{会员号}", printContent.getCustomerNum())
                    .replace("#{客户姓名}", printContent.getCustomerName2())
                    .replace("#{会员电话}", printContent.getCustomerTel())
                    .replace("#{欠款金额}", printContent.getArrearAmount())
                    .replace("#{本次积分}", printContent.getCustomerRewardPoint())
                    .replace("#{余额}", printContent.getCustomerBalance())
                    .replace("#{预付款余额}", printContent.getCustomerMoney())
                    .replace("#{积分}", printContent.getReamindPoint())
                    .replace("#{地址}", printContent.getCustomerAddress())
                    .replace("#{货号}", printContent.getArticleNumber())
                    .replace("#{导购员}", printContent.getGuider())
                    .replace("#{税费}", printContent.getTaxFee())
                    .replace("#{服务费}", printContent.getServiceFee())
                    .replace("#{附加费}", printContent.getSurchargeAmount())
                    .replace("#{节省金额}", printContent.getSaveAmount())
                    .replace("#{整单抹零}", printContent.getRounding())
                    .replace("#{营养成分}", printContent.getProductNutrient())
                    .replace("#{优惠券条码}", printContent.getCouponCode());



            //预付卡
            List<H5PrintContent.PrepaidCard> prepaidCards = printContent.getPrepaidCardCosts();
            // A prepaid block runs from "#item-预付卡" to the next "#item" and is repeated once per
            // card.
            if (str.contains("#item-预付卡")) {
                int itemPrepaidOKIndex = str.indexOf("#item-预付卡");
                // Searching the rest of the text from offset 1 skips the block's own opening
                // marker. If no closing marker follows, the result is -1 plus the start, which is
                // below the start, so the block is left alone.
                int lastItemPrepaidIndex = str.substring(itemPrepaidOKIndex, str.length()).indexOf("#item", 1) + itemPrepaidOKIndex;
                // 取出预付卡模板内容
                if (lastItemPrepaidIndex > itemPrepaidOKIndex) {
                    // Adding 5, the length of "#item", takes the closing marker into the cut text,
                    // so replacing it removes both markers.
                    String itemPrepaidTemplateStr = str.substring(itemPrepaidOKIndex, lastItemPrepaidIndex + 5);
                    Logger.i("dbg---->itemPrepaidTemplateStr=" + itemPrepaidTemplateStr);
                    StringBuilder itemTemplateStr = new StringBuilder("");
                    if (ListUtil.isNotEmpty(prepaidCards)) {
                        for (H5PrintContent.PrepaidCard card : prepaidCards) {
                            // Each card gets its own copy of the block with its number, formatted
                            // balance and spend filled in, and the markers removed.
                            itemTemplateStr.append(itemPrepaidTemplateStr
                                    .replace("#item-预付卡\n", "")
                                    .replace("#item-预付卡", "")
                                    .replace("#{预付卡卡号}", card.getCardNumber() + "")
                                    .replace("#{预付卡余额}", DecimalFormatUtil.format(card.getBalance()) + "")
                                    .replace("#{预付卡消费}", card.getAmount() + "")
                                    .replace("#item\n","")
                                    .replace("#item",""));
                        }
                    }
                    // With no cards, the whole block is replaced by empty text.
                    str = str.replace(itemPrepaidTemplateStr, itemTemplateStr.toString());
                }
            } else {
                // Without a block, the single balance placeholder shows the first card whose
                // balance is above zero, or zero when none is.
                if (ListUtil.isNotEmpty(prepaidCards)) {
                    BigDecimal balance = BigDecimal.ZERO;
                    for (H5PrintContent.PrepaidCard card : prepaidCards) {
                        if (BigDecimal.ZERO.compareTo(card.getBalance()) < 0) {
                            balance = card.getBalance();
                            break;
                        }
                    }
                    str = str.replace("#{预付卡余额}", DecimalFormatUtil.format(balance) + "");
                } else {
                    // With no cards at all, the balance shows the app's resource string instead of
                    // a number.
                    str = str.replace("#{预付卡余额}", getResourceString(StringRes2.null_str));
                }
            }


            if (str.contains("#item")) {
                // The product block is the text between the first and last "#item"; taking it from
                // first + 6 skips the marker and the line break after it.
                int itemOKIndex = str.indexOf("#item");
                int lastItemIndex = str.lastIndexOf("#item");
                if (itemOKIndex < lastItemIndex) {
                    // 取出模板内容
                    itemTemplate = str.substring(itemOKIndex + 6, lastItemIndex);
                } else {
                    // With a single marker or none, a built-in line is used whose spacing suits
                    // the line length; the number of spaces after the name sets nameIndent in
                    // appendProductItem.
                    if (maxLineLen <= 32) {
                        itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}"
                                + printer.lineEnd;
                    } else if (maxLineLen <= 48) {
                        itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}"
                                + printer.lineEnd;
                    } else if (maxLineLen <= 64) {
                        itemTemplate = "#{商品名称}         #{单价}         #{数量}        #{小计}"
                                + printer.lineEnd;
                    }
                }
            } else {
                if (maxLineLen <= 32) {
                    itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}"
                            + printer.lineEnd;
                } else if (maxLineLen <= 48) {
                    itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}"
                            + printer.lineEnd;
                } else if (maxLineLen <= 64) {
                    itemTemplate = "#{商品名称}         #{单价}         #{数量}        #{小计}"
                            + printer.lineEnd;
                }

            }

            // All products are rendered into one buffer first, then put into the template in one
            // replacement.
            StringBuilder itemBuilder = new StringBuilder(320);

            List<H5PrintProductItem> itemLst = printContent.getPrintLists();
            // As in the window layout, each combo heading prints once, before its first item.
            HashSet<String> comboUids = new HashSet<String>();
            for (H5PrintProductItem item : itemLst) {
                if (!TextUtils.isEmpty(item.comboUid) &&
                        !TextUtils.isEmpty(item.getComboInfo()) &&
                        comboUids.add(item.comboUid)) {
                    itemBuilder.append(item.getComboInfo() + printer.lineEnd);
                }
                appendProductItem(item, itemBuilder);
            }

            String itemStr = itemBuilder.toString();
            if (str.contains("#item")) {
                // This first swaps the item template text between two markers for the rendered
                // items (a single marker, whose template is not in the text, is itself swapped for
                // them), then removes the markers.
                if (str.indexOf("#item") < str.lastIndexOf("#item")) {
                    str = str.replace(itemTemplate, itemStr);
                } else {
                    str = str.replaceFirst("#item\n?", Matcher.quoteReplacement(itemStr));
                }
                str = str.replace("#item\n", "").replace("#item", "");
            } else {
                // A template with no #item places products at the product-info placeholder,
                // replacing its line break too; the rendered items end in their own line breaks.
                str = str.replace("#{商品信息}\n", itemStr);
            }

            // 如果包含品类组，对品类进行特殊化处理
            if (str.contains("#{品类}")) {
                // Category grouping is delegated to the shared helper, which receives this
                // formatter and the current text.
                str = PrintTemplateHelper.processPlaceholder(this, str, "#{品类}");
            }

            if (str.contains("#{电子发票}")) {
                // new BigDecimal needs a numeric amount and throws NumberFormatException
                // otherwise. An amount of zero or less, such as "0.00", is sent to the helper; any
                // positive amount gets an invoice command built from the order number.
                if (BigDecimal.ZERO.compareTo(new BigDecimal(printContent.getTakeMoney())) >= 0) {
                    str = PrintTemplateHelper.processPlaceholder(this, str, "#{电子发票}");
                } else {
                    String invoiceApiUri = PayConstants.baseUrl + "invoice/Home/MyInvoice?account=" + AppConfig.loginAccount.getAccount() + "&webOrderNo=" + printContent.getOrderNum();
                    Logger.i("invoiceApiUri = " + invoiceApiUri);
                    str = str.replace("#{电子发票}", "#INVOICE{" + invoiceApiUri + "}");
                }
            }
            // A marker line is added last so that split keeps any trailing empty lines of the
            // template, since only empty strings at the very end are dropped.
            str += "\nGSKDL";

            String[] printStrs = str.split("\\n");
            for (String s : printStrs) {
                if (s != null) {
                    printString.add(s + printer.lineEnd);
                }
            }

            // Removes the last entry, the marker line added above, so only template lines are
            // printed.
            printString.remove(printString.size() - 1);


            // 打印优惠券
            if (!StringUtil3.isEmpty(printContent.getCouponCode())) {
                // The coupon section follows the receipt: a divider, a title, then fixed wording
                // with the code printed inside the barcode markers and as plain text.
                String couponCode = printContent.getCouponCode();
                printString.add(printUtil.getDividerLine());
                List<String> couponStrings = printUtil.toTitleLines(getResourceString(StringRes2.coupon));
                printString.addAll(couponStrings);

                String couponStr = "--------------------------------\r\n" +
                        "请妥善保管、及时使用，遗失不补\r\n" +
                        "#{优惠券条码}\r\n" +
                        "优惠券码：#{优惠券码}\r\n" +
                        "如有任何问题请联系门店服务台\r\n" +
                        "优惠券使用规则：" +
                        "\r\n" +
                        "该券只能在有效期内购买商品时使用" +
                        "\r\n" +
                        "该券不可分次使用";
                couponStr= couponStr.replace("\r","");
                // The same marker trick as above is used; the remove after the loop drops the last
                // entry built from it.
                couponStr+=printer.lineEnd+"GSKDL";
                couponStr=couponStr.replace("#{优惠券条码}","####ABCD"+couponCode+"DCBA####")
                        .replace("#{优惠券码}",couponCode);

                String[] couponStrs = couponStr.split("\n");
                for (String s : couponStrs) {
                    printString.add(s + printer.lineEnd);
                }
                printString.remove(printString.size() - 1);


            }

            return printString;
        }

        return null;
    }

    @Override
    public int getPrintTimes() {
        // The copy count comes from print configuration, not from the content being printed.
        return PrintConfig.totalPrint;
    }
}
