/*
 * Builds the documents this server returns, each base64-encoded into a Document: a ZPL or one-page
 * PDF label per package id, a PDF waybill and an error label. PDF lines run down from the top
 * without wrapping or page breaks.
 */
package com.galnera.printegrator.stubs;

import com.galnera.printegrator.core.model.Consignment;
import com.galnera.printegrator.core.model.GoodsItem;
import com.galnera.printegrator.core.model.communication.Document;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Part of the integration server stand-in: makes the documents it sends, labels as ZPL text or PDF
 * and waybills as PDF (made with PDFBox), base64-encoded as the program expects them.
 */
public class Documents {

    public static final int LABEL = 1;
    public static final int WAYBILL = 0x100000;

    public static Document label(Consignment consignment, String packageId, String format) {
        String to = consignment.getToZip() + " " + consignment.getToCity() + " " + consignment.getToCountry();
        if ("PDF".equalsIgnoreCase(format)) {
            return document(LABEL, "pdf", pdf(List.of("Consignment " + consignment.getConsignmentNo(), "Package " + packageId, "To " + to)));
        }
        String zpl = "^XA\n^FO50,50^A0N,40,40^FDConsignment " + consignment.getConsignmentNo() + "^FS\n"
                + "^FO50,110^A0N,30,30^FDTo " + to + "^FS\n"
                + "^FO50,170^BCN,100,Y,N,N^FD" + packageId + "^FS\n^XZ\n";
        return document(LABEL, "zpl", zpl.getBytes(StandardCharsets.UTF_8));
    }

    public static Document waybill(Consignment consignment) {
        List<String> lines = new ArrayList<>();
        lines.add("Waybill " + consignment.getConsignmentNo() + ", order " + consignment.getOrderNo());
        lines.add("From " + consignment.getFromZip() + " " + consignment.getFromCity() + " " + consignment.getFromCountry());
        lines.add("To " + consignment.getToZip() + " " + consignment.getToCity() + " " + consignment.getToCountry());
        for (GoodsItem item : consignment.getGoodsItems()) {
            lines.add(item.getPackageIds() + " " + item.getPackageType() + " " + item.getWeight() + " " + item.getWeightUnit());
        }
        lines.add("Total " + consignment.getTotalWeight() + " " + consignment.getTotalWeightUnit());
        return document(WAYBILL, "pdf", pdf(lines));
    }

    /** The label printed instead of an invalid consignment's labels, in both formats. */
    public static Document errorLabel(String orderNo, List<String> messages, String format) {
        if ("pdf".equals(format)) {
            List<String> lines = new ArrayList<>(List.of("ERROR in order " + orderNo));
            lines.addAll(messages);
            return document(LABEL, "pdf", pdf(lines));
        }
        String zpl = "^XA\n^FO50,50^A0N,40,40^FDERROR in order " + orderNo + "^FS\n"
                + "^FO50,110^A0N,25,25^FD" + String.join(", ", messages) + "^FS\n^XZ\n";
        return document(LABEL, "zpl", zpl.getBytes(StandardCharsets.UTF_8));
    }

    private static Document document(int type, String contentType, byte[] content) {
        Document document = new Document();
        document.setType(type);
        document.setContentType(contentType);
        document.setData(Base64.encodeBase64String(content));
        return document;
    }

    private static byte[] pdf(List<String> lines) {
        try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            pdf.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 14);
                text.setLeading(20);
                text.newLineAtOffset(50, 720);
                for (String line : lines) {
                    text.showText(line);
                    text.newLine();
                }
                text.endText();
            }
            pdf.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
