package com.quatenix.office.stub;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Part of the stand-in for the closed native engine QuatenixOfficeAndroid (see
 * ShadowNativeQuatenixOffice): reads and writes the files of a StubDocument. A ".txt" is read and
 * written as text, one paragraph a line. An OOXML file (docx, pptx, xlsx) is read by the text of
 * its XML parts (paragraphs; each slide's text and notes; each sheet's name and cell values) and
 * written as the package it was opened from, with those parts rewritten. The engine's own files,
 * its auto-save (".pb") and the N formats, hold the document as JSON, passwords included. A PDF
 * is written, and read back, by its text, with PDFBox.
 */
public class StubDocumentFiles {
    /** The engine's result codes (NativeQuatenixOffice.IMPORT_RETCODE_*). */
    public static final int ERROR = 100;
    public static final int CRACK_FILE = 5;
    public static final int UNSUPPORTED_FILE = 7;

    private static final String WORD_NS = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    private static final String DRAWING_NS = "http://schemas.openxmlformats.org/drawingml/2006/main";
    private static final String PRESENTATION_NS = "http://schemas.openxmlformats.org/presentationml/2006/main";
    private static final String SHEET_NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
    private static final String RELATIONSHIP_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

    public static class OpenException extends Exception {
        public final int resultCode;

        OpenException(int resultCode) {
            super("open result " + resultCode);
            this.resultCode = resultCode;
        }
    }

    public static String extension(String path) {
        String name = new File(path).getName().toLowerCase();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** The engine's own formats: the auto-save and the N formats. */
    public static boolean isOwnFormat(String path) {
        String extension = extension(path);
        return extension.equals("pb") || extension.equals("ndoc") || extension.equals("nppt") || extension.equals("nxls");
    }

    public static String hash(String password) {
        if (password == null || password.isEmpty()) {
            return "";
        }
        try {
            StringBuilder result = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                result.append(String.format("%02x", b));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    //-------------------------------------------------------
    // reading

    public static StubDocument read(File file) throws OpenException {
        if (!file.isFile()) {
            throw new OpenException(ERROR);
        }
        String extension = extension(file.getPath());
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            if (isOwnFormat(file.getPath())) {
                StubDocument document = StubDocument.fromJson(new String(bytes, StandardCharsets.UTF_8));
                if (document == null || document.type < StubDocument.WORD || document.type > StubDocument.CELL) {
                    throw new OpenException(CRACK_FILE);
                }
                return document;
            }
            StubDocument document = new StubDocument();
            switch (extension) {
                case "txt":
                case "text": {
                    String text = new String(bytes, StandardCharsets.UTF_8).replace("\r\n", "\n");
                    document.type = StubDocument.WORD;
                    document.content.text = text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
                    return document;
                }
                case "pdf":
                    try (PDDocument pdf = Loader.loadPDF(bytes)) {
                        String text = new PDFTextStripper().getText(pdf).replace("\r\n", "\n");
                        document.type = StubDocument.WORD;
                        document.content.text = text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
                        return document;
                    }
                case "docx":
                    document.type = StubDocument.WORD;
                    break;
                case "pptx":
                    document.type = StubDocument.SLIDE;
                    break;
                case "xlsx":
                    document.type = StubDocument.CELL;
                    break;
                default:
                    throw new OpenException(UNSUPPORTED_FILE);
            }
            Map<String, byte[]> parts = unzip(bytes);
            document.ooxmlPackage = Base64.getEncoder().encodeToString(bytes);
            if (document.type == StubDocument.WORD) {
                document.content.text = String.join("\n", paragraphs(xml(parts, "word/document.xml"), WORD_NS));
            } else if (document.type == StubDocument.SLIDE) {
                readSlides(parts, document);
            } else {
                readSheets(parts, document);
            }
            readInfo(parts, document);
            return document;
        } catch (IOException | RuntimeException e) {
            throw new OpenException(CRACK_FILE);
        }
    }

    private static Map<String, byte[]> unzip(byte[] bytes) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                parts.put(entry.getName(), zip.readAllBytes());
            }
        }
        if (parts.isEmpty()) {
            throw new IOException("not a zip package");
        }
        return parts;
    }

    private static Document xml(Map<String, byte[]> parts, String name) throws IOException {
        byte[] part = parts.get(name);
        if (part == null) {
            throw new IOException("no part " + name);
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(part));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static List<Element> elements(Node root, String namespace, String name) {
        List<Element> result = new ArrayList<>();
        NodeList list = root instanceof Document
                ? ((Document) root).getElementsByTagNameNS(namespace, name)
                : ((Element) root).getElementsByTagNameNS(namespace, name);
        for (int i = 0; i < list.getLength(); i++) {
            result.add((Element) list.item(i));
        }
        return result;
    }

    /** The text of each paragraph ("p") of a word or drawing part. */
    private static List<String> paragraphs(Node root, String namespace) {
        List<String> result = new ArrayList<>();
        for (Element paragraph : elements(root, namespace, "p")) {
            StringBuilder text = new StringBuilder();
            for (Element t : elements(paragraph, namespace, "t")) {
                text.append(t.getTextContent());
            }
            result.add(text.toString());
        }
        return result;
    }

    /** Relationship ids to part names, resolved against the folder of the part they belong to. */
    private static Map<String, String> relationships(Map<String, byte[]> parts, String partName) throws IOException {
        int slash = partName.lastIndexOf('/');
        String folder = partName.substring(0, slash + 1);
        String relsName = folder + "_rels/" + partName.substring(slash + 1) + ".rels";
        Map<String, String> result = new HashMap<>();
        if (!parts.containsKey(relsName)) {
            return result;
        }
        NodeList list = xml(parts, relsName).getElementsByTagName("Relationship");
        for (int i = 0; i < list.getLength(); i++) {
            Element relationship = (Element) list.item(i);
            String target = relationship.getAttribute("Target");
            String path = target.startsWith("/") ? target.substring(1) : folder + target;
            while (path.contains("../")) {
                path = path.replaceFirst("[^/]+/\\.\\./", "");
            }
            result.put(relationship.getAttribute("Id"), path);
            result.put(relationship.getAttribute("Type"), path);
        }
        return result;
    }

    /** The parts that the main part lists (slides, sheets), in its order. */
    private static List<String> listedParts(Map<String, byte[]> parts, String mainPart, String namespace, String tag) throws IOException {
        Map<String, String> relationships = relationships(parts, mainPart);
        List<String> result = new ArrayList<>();
        for (Element listed : elements(xml(parts, mainPart), namespace, tag)) {
            result.add(relationships.get(listed.getAttributeNS(RELATIONSHIP_NS, "id")));
        }
        return result;
    }

    private static List<String> slideParts(Map<String, byte[]> parts) throws IOException {
        return listedParts(parts, "ppt/presentation.xml", PRESENTATION_NS, "sldId");
    }

    private static void readSlides(Map<String, byte[]> parts, StubDocument document) throws IOException {
        for (String slidePart : slideParts(parts)) {
            StubDocument.Slide slide = new StubDocument.Slide();
            slide.text = String.join("\n", paragraphs(xml(parts, slidePart), DRAWING_NS));
            String notesPart = relationships(parts, slidePart).get(RELATIONSHIP_NS + "/notesSlide");
            if (notesPart != null && parts.containsKey(notesPart)) {
                List<String> notes = new ArrayList<>();
                for (Element shape : elements(xml(parts, notesPart), PRESENTATION_NS, "sp")) {
                    for (Element placeholder : elements(shape, PRESENTATION_NS, "ph")) {
                        if (placeholder.getAttribute("type").equals("body")) {
                            notes.addAll(paragraphs(shape, DRAWING_NS));
                        }
                    }
                }
                slide.notes = String.join("\n", notes);
            }
            document.content.slides.add(slide);
        }
    }

    private static List<String> sheetParts(Map<String, byte[]> parts) throws IOException {
        return listedParts(parts, "xl/workbook.xml", SHEET_NS, "sheet");
    }

    private static void readSheets(Map<String, byte[]> parts, StubDocument document) throws IOException {
        List<String> sharedStrings = new ArrayList<>();
        if (parts.containsKey("xl/sharedStrings.xml")) {
            for (Element item : elements(xml(parts, "xl/sharedStrings.xml"), SHEET_NS, "si")) {
                StringBuilder text = new StringBuilder();
                for (Element t : elements(item, SHEET_NS, "t")) {
                    text.append(t.getTextContent());
                }
                sharedStrings.add(text.toString());
            }
        }
        List<String> sheetParts = sheetParts(parts);
        List<Element> sheets = elements(xml(parts, "xl/workbook.xml"), SHEET_NS, "sheet");
        for (int i = 0; i < sheets.size(); i++) {
            StubDocument.Sheet sheet = new StubDocument.Sheet();
            sheet.name = sheets.get(i).getAttribute("name");
            sheet.hidden = !sheets.get(i).getAttribute("state").isEmpty() && !sheets.get(i).getAttribute("state").equals("visible");
            Document part = xml(parts, sheetParts.get(i));
            sheet.validations = StubSheets.validations(part);
            for (Element cell : elements(part, SHEET_NS, "c")) {
                String value;
                if (cell.getAttribute("t").equals("inlineStr")) {
                    value = elements(cell, SHEET_NS, "is").get(0).getTextContent();
                } else {
                    List<Element> v = elements(cell, SHEET_NS, "v");
                    value = v.isEmpty() ? "" : v.get(0).getTextContent();
                    if (cell.getAttribute("t").equals("s") && !value.isEmpty()) {
                        value = sharedStrings.get(Integer.parseInt(value));
                    }
                }
                if (!value.isEmpty()) {
                    sheet.cells.put(cell.getAttribute("r"), value);
                }
            }
            document.content.sheets.add(sheet);
        }
    }

    private static final String[][] INFO = {
            {"http://purl.org/dc/elements/1.1/", "title"},
            {"http://purl.org/dc/elements/1.1/", "creator"},
            {"http://purl.org/dc/terms/", "created"},
            {"http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "lastModifiedBy"},
            {"http://purl.org/dc/terms/", "modified"},
    };

    private static void readInfo(Map<String, byte[]> parts, StubDocument document) throws IOException {
        if (!parts.containsKey("docProps/core.xml")) {
            return;
        }
        Document core = xml(parts, "docProps/core.xml");
        String[] values = new String[INFO.length];
        for (int i = 0; i < INFO.length; i++) {
            List<Element> found = elements(core, INFO[i][0], INFO[i][1]);
            values[i] = found.isEmpty() ? "" : found.get(0).getTextContent();
        }
        document.title = values[0];
        document.creator = values[1];
        document.created = values[2];
        document.lastModifiedBy = values[3];
        document.modified = values[4];
    }

    //-------------------------------------------------------
    // writing

    /** Writes the document in the form the path's extension names; false where it can't. */
    public static boolean write(StubDocument document, File file) {
        try {
            String extension = extension(file.getPath());
            byte[] bytes;
            if (isOwnFormat(file.getPath())) {
                bytes = document.toJson().getBytes(StandardCharsets.UTF_8);
            } else if (extension.equals("txt") && document.type == StubDocument.WORD) {
                bytes = (document.content.text + "\n").getBytes(StandardCharsets.UTF_8);
            } else if (extension.equals("docx") && document.type == StubDocument.WORD
                    || extension.equals("pptx") && document.type == StubDocument.SLIDE && document.ooxmlPackage != null
                    || extension.equals("xlsx") && document.type == StubDocument.CELL && document.ooxmlPackage != null) {
                bytes = writeOoxml(document);
            } else {
                return false;
            }
            Files.write(file.toPath(), bytes);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static byte[] writeOoxml(StubDocument document) throws IOException {
        Map<String, byte[]> parts = document.ooxmlPackage != null
                ? unzip(Base64.getDecoder().decode(document.ooxmlPackage)) : newWordPackage();
        if (document.type == StubDocument.WORD) {
            Document xml = xml(parts, "word/document.xml");
            rewriteParagraphs(xml, WORD_NS, document.content.text.split("\n", -1));
            parts.put("word/document.xml", bytes(xml));
        } else if (document.type == StubDocument.SLIDE) {
            List<String> slideParts = slideParts(parts);
            for (int i = 0; i < slideParts.size() && i < document.content.slides.size(); i++) {
                Document xml = xml(parts, slideParts.get(i));
                rewriteParagraphs(xml, DRAWING_NS, document.content.slides.get(i).text.split("\n", -1));
                parts.put(slideParts.get(i), bytes(xml));
            }
        } else {
            writeSheets(parts, document);
        }
        if (parts.containsKey("docProps/core.xml")) {
            Document core = xml(parts, "docProps/core.xml");
            String[] values = {document.title, document.creator, document.created, document.lastModifiedBy, document.modified};
            for (int i = 0; i < INFO.length; i++) {
                List<Element> found = elements(core, INFO[i][0], INFO[i][1]);
                if (!found.isEmpty()) {
                    found.get(0).setTextContent(values[i]);
                }
            }
            parts.put("docProps/core.xml", bytes(core));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                zip.putNextEntry(new ZipEntry(part.getKey()));
                zip.write(part.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /**
     * Gives paragraph i the text of line i, in one run that keeps the paragraph's first run
     * properties; paragraphs are cloned from the last one or removed to match the lines.
     */
    private static void rewriteParagraphs(Document xml, String namespace, String[] lines) {
        List<Element> paragraphs = elements(xml, namespace, "p");
        String prefix = namespace.equals(WORD_NS) ? "w:" : "a:";
        if (paragraphs.isEmpty() && String.join("", lines).isEmpty()) {
            return;
        }
        if (paragraphs.isEmpty() && namespace.equals(WORD_NS)) {
            Element body = elements(xml, namespace, "body").get(0);
            paragraphs.add((Element) body.insertBefore(xml.createElementNS(namespace, prefix + "p"), body.getLastChild()));
        } else if (paragraphs.isEmpty()) {
            // a slide without text gets a text box
            Element shape = xml.createElementNS(PRESENTATION_NS, "p:sp");
            Element properties = (Element) shape.appendChild(xml.createElementNS(PRESENTATION_NS, "p:nvSpPr"));
            Element name = (Element) properties.appendChild(xml.createElementNS(PRESENTATION_NS, "p:cNvPr"));
            name.setAttribute("id", "1000");
            name.setAttribute("name", "Text");
            ((Element) properties.appendChild(xml.createElementNS(PRESENTATION_NS, "p:cNvSpPr"))).setAttribute("txBox", "1");
            properties.appendChild(xml.createElementNS(PRESENTATION_NS, "p:nvPr"));
            shape.appendChild(xml.createElementNS(PRESENTATION_NS, "p:spPr"));
            Element body = (Element) shape.appendChild(xml.createElementNS(PRESENTATION_NS, "p:txBody"));
            body.appendChild(xml.createElementNS(DRAWING_NS, "a:bodyPr"));
            paragraphs.add((Element) body.appendChild(xml.createElementNS(DRAWING_NS, "a:p")));
            elements(xml, PRESENTATION_NS, "spTree").get(0).appendChild(shape);
        }
        while (paragraphs.size() < lines.length) {
            Element last = paragraphs.get(paragraphs.size() - 1);
            paragraphs.add((Element) last.getParentNode().insertBefore(last.cloneNode(true), last.getNextSibling()));
        }
        while (paragraphs.size() > lines.length) {
            Element extra = paragraphs.remove(paragraphs.size() - 1);
            extra.getParentNode().removeChild(extra);
        }
        for (int i = 0; i < lines.length; i++) {
            Element paragraph = paragraphs.get(i);
            Node runProperties = null;
            Node end = null;
            for (Node child = paragraph.getFirstChild(); child != null; ) {
                Node next = child.getNextSibling();
                String name = child.getLocalName();
                if ("pPr".equals(name)) {
                    // paragraph properties stay
                } else if ("endParaRPr".equals(name)) {
                    end = child;
                } else {
                    if (runProperties == null && "r".equals(name)) {
                        List<Element> found = elements(child, namespace, "rPr");
                        runProperties = found.isEmpty() ? null : found.get(0);
                    }
                    paragraph.removeChild(child);
                }
                child = next;
            }
            if (lines[i].isEmpty()) {
                continue;
            }
            Element run = xml.createElementNS(namespace, prefix + "r");
            if (runProperties != null) {
                run.appendChild(runProperties);
            }
            Element text = xml.createElementNS(namespace, prefix + "t");
            text.setTextContent(lines[i]);
            if (namespace.equals(WORD_NS)) {
                text.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");
            }
            run.appendChild(text);
            paragraph.insertBefore(run, end);
        }
    }

    private static void writeSheets(Map<String, byte[]> parts, StubDocument document) throws IOException {
        List<String> sheetParts = sheetParts(parts);
        for (int i = 0; i < sheetParts.size() && i < document.content.sheets.size(); i++) {
            Document xml = xml(parts, sheetParts.get(i));
            Element sheetData = elements(xml, SHEET_NS, "sheetData").get(0);
            Map<String, String> cellStyles = new HashMap<>();
            for (Element cell : elements(sheetData, SHEET_NS, "c")) {
                cellStyles.put(cell.getAttribute("r"), cell.getAttribute("s"));
            }
            while (sheetData.getFirstChild() != null) {
                sheetData.removeChild(sheetData.getFirstChild());
            }
            // rows in number order, cells in column order
            TreeMap<Integer, TreeMap<String, String>> rows = new TreeMap<>();
            for (Map.Entry<String, String> cell : document.content.sheets.get(i).cells.entrySet()) {
                String reference = cell.getKey();
                String column = reference.replaceAll("[0-9]", "");
                int row = Integer.parseInt(reference.substring(column.length()));
                rows.computeIfAbsent(row, key -> new TreeMap<>((a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b)))
                        .put(column, cell.getValue());
            }
            for (Map.Entry<Integer, TreeMap<String, String>> row : rows.entrySet()) {
                Element rowElement = xml.createElementNS(SHEET_NS, "row");
                rowElement.setAttribute("r", String.valueOf(row.getKey()));
                for (Map.Entry<String, String> cell : row.getValue().entrySet()) {
                    String reference = cell.getKey() + row.getKey();
                    Element cellElement = xml.createElementNS(SHEET_NS, "c");
                    cellElement.setAttribute("r", reference);
                    String style = cellStyles.get(reference);
                    if (style != null && !style.isEmpty()) {
                        cellElement.setAttribute("s", style);
                    }
                    Element value;
                    if (cell.getValue().matches("-?[0-9]+(\\.[0-9]+)?([eE][-+]?[0-9]+)?")) {
                        value = xml.createElementNS(SHEET_NS, "v");
                        value.setTextContent(cell.getValue());
                    } else {
                        cellElement.setAttribute("t", "inlineStr");
                        value = xml.createElementNS(SHEET_NS, "is");
                        Element text = xml.createElementNS(SHEET_NS, "t");
                        text.setTextContent(cell.getValue());
                        value.appendChild(text);
                    }
                    cellElement.appendChild(value);
                    rowElement.appendChild(cellElement);
                }
                sheetData.appendChild(rowElement);
            }
            parts.put(sheetParts.get(i), bytes(xml));
        }
        Document workbook = xml(parts, "xl/workbook.xml");
        List<Element> sheets = elements(workbook, SHEET_NS, "sheet");
        for (int i = 0; i < sheets.size() && i < document.content.sheets.size(); i++) {
            sheets.get(i).setAttribute("name", document.content.sheets.get(i).name);
            if (document.content.sheets.get(i).hidden) {
                sheets.get(i).setAttribute("state", "hidden");
            } else {
                sheets.get(i).removeAttribute("state");
            }
        }
        parts.put("xl/workbook.xml", bytes(workbook));
    }

    /** The smallest word package, for a document that was not read from one. */
    private static Map<String, byte[]> newWordPackage() {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        parts.put("[Content_Types].xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/>"
                + "</Types>").getBytes(StandardCharsets.UTF_8));
        parts.put("_rels/.rels", ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId1\" Type=\"" + RELATIONSHIP_NS + "/officeDocument\" Target=\"word/document.xml\"/>"
                + "</Relationships>").getBytes(StandardCharsets.UTF_8));
        parts.put("word/document.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<w:document xmlns:w=\"" + WORD_NS + "\"><w:body><w:p/><w:sectPr/></w:body></w:document>")
                .getBytes(StandardCharsets.UTF_8));
        return parts;
    }

    private static byte[] bytes(Document xml) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(xml), new StreamResult(out));
            return out.toByteArray();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    //-------------------------------------------------------
    // PDF

    private static final float MARGIN = 50;
    private static final float FONT_SIZE = 11;
    private static final float LEADING = 15;

    /**
     * Writes the document's text as a PDF on A4 pages, in the given font file where there is one
     * (characters it lacks become '?'), else in Helvetica.
     */
    public static boolean writePdf(StubDocument document, File file, File fontFile) {
        try (PDDocument pdf = new PDDocument()) {
            PDFont font = fontFile != null && fontFile.isFile()
                    ? PDType0Font.load(pdf, fontFile) : new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            float width = PDRectangle.A4.getWidth() - 2 * MARGIN;
            List<String> lines = new ArrayList<>();
            for (String line : document.getTextLines()) {
                String text = printable(font, line);
                // wrap at the page width
                while (font.getStringWidth(text) / 1000 * FONT_SIZE > width) {
                    int end = text.length() - 1;
                    while (end > 1 && font.getStringWidth(text.substring(0, end)) / 1000 * FONT_SIZE > width) {
                        end--;
                    }
                    lines.add(text.substring(0, end));
                    text = text.substring(end);
                }
                lines.add(text);
            }
            int linesPerPage = (int) ((PDRectangle.A4.getHeight() - 2 * MARGIN) / LEADING);
            for (int first = 0; first < lines.size() || first == 0; first += linesPerPage) {
                PDPage page = new PDPage(PDRectangle.A4);
                pdf.addPage(page);
                try (PDPageContentStream stream = new PDPageContentStream(pdf, page)) {
                    stream.beginText();
                    stream.setFont(font, FONT_SIZE);
                    stream.setLeading(LEADING);
                    stream.newLineAtOffset(MARGIN, PDRectangle.A4.getHeight() - MARGIN);
                    for (int i = first; i < Math.min(lines.size(), first + linesPerPage); i++) {
                        stream.showText(lines.get(i));
                        stream.newLine();
                    }
                    stream.endText();
                }
            }
            try (java.io.OutputStream out = Files.newOutputStream(file.toPath())) {
                pdf.save(out);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static String printable(PDFont font, String line) {
        StringBuilder result = new StringBuilder();
        line.replace("\t", "    ").codePoints().forEach(codePoint -> {
            String character = new String(Character.toChars(codePoint));
            try {
                font.encode(character);
                result.append(character);
            } catch (IOException | IllegalArgumentException e) {
                result.append('?');
            }
        });
        return result.toString();
    }
}
