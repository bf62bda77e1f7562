/*
 * Sends a base64-encoded Document to a system printer chosen from the User's settings and reports
 * the result as a PrintingStatus. print checks the input and may first save a copy of the document
 * to disk. It then picks the label or document printer name, finds the matching PrintService by
 * name, and checks that the printer is neither stopped nor refusing jobs. Finally it hands the
 * bytes to the PDF path (PDFBox through PrinterJob) or the raw path (DocPrintJob with format
 * detection).
 */
package com.galnera.printegrator.core.printing;

import com.galnera.printegrator.core.model.PrintingStatus;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Document;
import com.galnera.printegrator.core.utils.FileUtils;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterState;
import javax.print.attribute.standard.PrinterStateReasons;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.Orientation;
import org.apache.pdfbox.printing.PDFPageable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PrintingService {

    @Inject
    private FileUtils fileUtils;

    private static final Logger log = LoggerFactory.getLogger(PrintingService.class);

    /**
     * @return all printers
     */
    public List<PrintService> lookupServices() {
        // Passing null for both flavor and attributes asks for every installed print service, with
        // no filtering.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove elements.
        return Arrays.asList(services);
    }

    /**
     * Get printer by name
     *
     * @param printServiceName to be searched
     * @return matching printer, if any
     */
    public Optional<PrintService> getService(final String printServiceName) {
        List<PrintService> allServices = lookupServices();
        // StringUtils.equals is null-safe and case-sensitive, and the first service whose name
        // matches exactly wins. A null name matches only a service whose name is also null.
        return allServices.stream().filter(service -> StringUtils.equals(printServiceName, service.getName())).findFirst();
    }

    /**
     * Print document
     *
     * @param document       to be printed
     * @param userToPrintAs with printers and such
     * @return status of printing job
     */
    public PrintingStatus print(final Document document,
                                final User userToPrintAs) {
        // A null document or data that is blank or only whitespace returns MALFORMED_DOCUMENT
        // before any copy is made or any printer is looked up.
        if (document != null && !StringUtils.isBlank(document.getData())) {

            // The copy is written before any printer check, so a copy is saved even when printing
            // later returns NO_PRINTER or fails.
            if (StringUtils.isNotBlank(userToPrintAs.getDocumentCopyLocation())) {
                printFile(document, userToPrintAs.getDocumentCopyLocation());
            }

            byte[] documentData = Base64.decodeBase64(document.getData());
            // Label documents go to the label printer, and every other type goes to the document
            // printer.
            String printerAddress = getPrinterAddress(document, userToPrintAs);
            if (StringUtils.isBlank(printerAddress)) {
                log.warn("User {} does not have a printer for the document type {}", userToPrintAs.getAlias(), Document.getDocName(document.getType()));
                return PrintingStatus.NO_PRINTER;
            }
            Optional<PrintService> printerOpt = getService(printerAddress);
            if (printerOpt.isPresent()) {
                PrintService printer = printerOpt.get();
                // A printer that does not report this attribute returns null, which fails the
                // STOPPED check, so printing goes ahead.
                PrinterState printerState = printer.getAttribute(PrinterState.class);
                if (PrinterState.STOPPED.equals(printerState)) {
                    PrinterStateReasons reasons = printer.getAttribute(PrinterStateReasons.class);
                    log.error("User {}'s printer with address {} requires your attention! Current reasons {}", userToPrintAs.getAlias(), printerAddress, reasons);
                    return PrintingStatus.PRINTER_STOPPED_STATE;
                } else {
                    PrinterIsAcceptingJobs acceptingJobs = printer.getAttribute(PrinterIsAcceptingJobs.class);
                    // This uses an identity comparison, which works because the attribute values
                    // are shared constants. A null value, from a printer that does not report it,
                    // counts as accepting jobs.
                    if (PrinterIsAcceptingJobs.NOT_ACCEPTING_JOBS == acceptingJobs) {
                        log.error("User {}'s printer with address {} is not accepting jobs at this moment!", userToPrintAs.getAlias(), printerAddress);
                        return PrintingStatus.PRINTER_NOT_ACCEPTING_JOBS;
                    } else if ("pdf".equals(document.getContentType())) {
                        return printPdf(documentData, printer);
                    } else {
                        return printRaw(documentData, printer);
                    }
                }
            } else {
                log.error("User {}'s printer with address {} could not be found!", userToPrintAs.getAlias(), printerAddress);
                return PrintingStatus.PRINTER_NOT_FOUND;
            }
        } else {
            return PrintingStatus.MALFORMED_DOCUMENT;
        }
    }

    /**
     * Writes nothing unless fileUtils reports the location as read-writable, and never throws on a
     * path that is rejected.
     */
    private void printFile(Document document, String documentCopyLocation) {
        if (fileUtils.isReadWritable(documentCopyLocation)) {
            String docTypeSuffix = Document.getDocName(document.getType());
            String randomized = UUID.randomUUID().toString().substring(0, 5);
            // For example, name "order1", random part "3f9a2" and content type "pdf" give
            // "order1_3f9a2_<docName>.pdf". The five random characters from the UUID keep repeated
            // copies of the same document from overwriting each other.
            String filename = document.getName() + "_" + randomized + "_" + docTypeSuffix + "." + document.getContentType();
            File copyFolder = new File(documentCopyLocation);
            File docCopy = new File(copyFolder, filename);
            // The document name comes from the Document, so a name such as "../x" could point
            // outside the folder; such copies are skipped.
            if (!isWithinFolder(copyFolder, docCopy)) {
                log.warn("Document copy {} would be written outside of {}, skipping", filename, documentCopyLocation);
                return;
            }
            fileUtils.writeFileContent(docCopy, Base64.decodeBase64(document.getData()));
        }
    }

    /**
     * Both paths are made absolute and normalized before comparing, so "/copies/../x_3f9a2_L.pdf"
     * becomes "/x_3f9a2_L.pdf" and is rejected against "/copies".
     */
    private boolean isWithinFolder(File folder, File file) {
        try {
            Path base = folder.toPath().toAbsolutePath().normalize();
            Path target = file.toPath().toAbsolutePath().normalize();
            // The file must be strictly below the folder: a path equal to the folder itself
            // returns false, and so does a path the platform cannot parse.
            return target.startsWith(base) && !target.equals(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    private PrintingStatus printRaw(byte[] documentData, PrintService printService) {
        log.info("Printing raw document");
        ByteArrayInputStream inputData = new ByteArrayInputStream(documentData);
        try {
            // AUTOSENSE lets the print service detect the data format itself, and the null
            // attributes mean the printer's defaults apply.
            Doc printableDoc = new SimpleDoc(inputData, DocFlavor.INPUT_STREAM.AUTOSENSE, null);
            DocPrintJob printJob = printService.createPrintJob();
            printJob.print(printableDoc, null);
            return PrintingStatus.PRINTING_OK;
        } catch (PrintException e) {
            log.error(String.format("Could not print PDF on printer %s", printService.getName()), e);
        } finally {
            // The input stream is closed on both success and failure; after a PrintException, the
            // method falls through to PRINTING_NOT_OK.
            IOUtils.closeQuietly(inputData);
        }
        return PrintingStatus.PRINTING_NOT_OK;
    }

    private PrintingStatus printPdf(byte[] documentData, PrintService printService) {
        log.info("Printing pdf document");
        PDDocument pdfDocument = null;
        // On macOS this value is passed to PDFPageable as the rasterizing DPI. Elsewhere it is 0,
        // which tells PDFBox not to rasterize the pages.
        int potentialDpiRasterizer = SystemUtils.IS_OS_MAC ? 203 : 0;
        try {
            pdfDocument = PDDocument.load(documentData);
            PrinterJob job = PrinterJob.getPrinterJob();
            // Orientation.AUTO lets PDFBox choose portrait or landscape for each page, and false
            // turns off the page border.
            PDFPageable pageable = new PDFPageable(pdfDocument, Orientation.AUTO, false, potentialDpiRasterizer);
            job.setPageable(pageable);
            job.setPrintService(printService);
            job.print();
            return PrintingStatus.PRINTING_OK;
        } catch (IOException e) {
            log.error("Failed to read PDF document! Malformed?", e);
            return PrintingStatus.MALFORMED_DOCUMENT;
        } catch (PrinterException e) {
            log.error(String.format("Could not print PDF on printer %s", printService.getName()), e);
        } finally {
            IOUtils.closeQuietly(pdfDocument);
        }
        return PrintingStatus.PRINTING_NOT_OK;
    }

    private String getPrinterAddress(Document document, User user) {
        // The document type is compared with LABEL's document number, so any other number, even
        // one that matches no known type, goes to the document printer.
        return Document.Type.LABEL.documentNumber() == document.getType() ? user.getLabelPrinterAddress() : user.getDocumentPrinterAddress();
    }
}
