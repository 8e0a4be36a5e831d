package com.quatenix.office.stub;

import com.quatenix.office.CustomSurfaceView;
import com.quatenix.office.appevent.AppEventEnum;
import com.quatenix.office.appevent.CommentAddedEvent;
import com.quatenix.office.appevent.ObjectCopiedEvent;
import com.quatenix.office.appevent.ReadOnlyDocumentEvent;
import com.quatenix.office.appevent.ShapeSelectionBeginedEvent;
import com.quatenix.office.style.ShapeStyle;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in for the closed native engine QuatenixOfficeAndroid (see
 * ShadowNativeQuatenixOffice): the comments on a word document's text, and the shapes and
 * pictures inserted on a page. A shape goes in on the current page at a fixed place (a picture at
 * its size, at most 160 pixels wide) and is selected; a tap on it selects it again, a tap on
 * commented text shows the comments of that paragraph. The selected shape is styled (fill, line
 * colour, width and dash, drawing order), copied, pasted and deleted. Nothing is drawn.
 */
class StubObjects {
    private static final int SHAPE_WIDTH = 160;
    private static final int SHAPE_HEIGHT = 100;

    private final StubEngine engine;

    StubObjects(StubEngine engine) {
        this.engine = engine;
    }

    private StubDocument document() {
        return engine.document();
    }

    private List<StubDocument.Shape> shapes() {
        return document().content.shapes;
    }

    //-------------------------------------------------------
    // shapes and pictures

    private StubDocument.Shape selected() {
        int index = document().selectedShape;
        return index >= 0 && index < shapes().size() ? shapes().get(index) : null;
    }

    boolean hasShapeSelection() {
        return selected() != null;
    }

    boolean hasImageSelection() {
        return selected() != null && selected().image != null;
    }

    private void select(StubDocument.Shape shape) {
        document().selectedShape = shapes().indexOf(shape);
        document().setCaret(document().caret);
        ShapeSelectionBeginedEvent event = new ShapeSelectionBeginedEvent();
        event.setLeft(shape.left);
        event.setTop(shape.top);
        event.setRight(shape.right);
        event.setBottom(shape.bottom);
        engine.send(event);
    }

    /** A new shape on the current page, a little below and right of the ones already there. */
    private StubDocument.Shape place(int width, int height) {
        int count = 0;
        for (StubDocument.Shape shape : shapes()) {
            count += shape.page == document().page ? 1 : 0;
        }
        StubDocument.Shape shape = new StubDocument.Shape();
        shape.page = document().page;
        shape.left = 40 + count % 5 * 20;
        shape.top = 60 + count % 5 * 20;
        shape.right = shape.left + width;
        shape.bottom = shape.top + height;
        return shape;
    }

    private boolean editable() {
        if (document().readOnly) {
            engine.send(new ReadOnlyDocumentEvent());
            return false;
        }
        if (!document().content.writePassword.isEmpty() && !document().writeUnlocked) {
            engine.send(AppEventEnum.WritePasswordRequired);
            return false;
        }
        return true;
    }

    private void add(StubDocument.Shape shape) {
        document().remember();
        shapes().add(shape);
        engine.edited();
        select(shape);
    }

    /** A shape of the engine's type; a text box is -2. Lines get no fill. */
    void insertShape(int type, boolean line) {
        if (!editable()) {
            return;
        }
        StubDocument.Shape shape = place(SHAPE_WIDTH, line ? 0 : SHAPE_HEIGHT);
        shape.type = type;
        shape.fillColor = line || type == -2 ? null : 0x4f81bd;
        shape.lineColor = 0x385d8a;
        shape.lineWidth = 100;
        shape.lineDash = 0;
        add(shape);
    }

    /** A picture at its own size, turned by degree and made at most SHAPE_WIDTH wide; nothing where the file is no picture. */
    void insertImage(String path, int degree) {
        BufferedImage image;
        try {
            image = ImageIO.read(new File(path));
        } catch (IOException e) {
            image = null;
        }
        if (image == null || !editable()) {
            return;
        }
        boolean turned = degree == 90 || degree == 270;
        int width = turned ? image.getHeight() : image.getWidth();
        int height = turned ? image.getWidth() : image.getHeight();
        if (width > SHAPE_WIDTH) {
            height = height * SHAPE_WIDTH / width;
            width = SHAPE_WIDTH;
        }
        StubDocument.Shape shape = place(width, height);
        shape.image = path;
        shape.degree = degree;
        add(shape);
    }

    /** A tap on a shape of the page selects it; a tap on commented text, where comments count, shows the comments. */
    boolean tap(int x, int y, boolean comments) {
        StubDocument document = document();
        for (int i = shapes().size() - 1; i >= 0; i--) {
            StubDocument.Shape shape = shapes().get(i);
            if (shape.page == document.page && x >= shape.left && x <= shape.right && y >= shape.top && y <= Math.max(shape.bottom, shape.top + 10)) {
                select(shape);
                return true;
            }
        }
        document.selectedShape = -1;
        return comments && document.type == StubDocument.WORD && showComments(document.positionAt(x, y));
    }

    boolean delete() {
        StubDocument.Shape shape = selected();
        if (shape == null) {
            return false;
        }
        if (editable()) {
            document().remember();
            shapes().remove(shape);
            document().selectedShape = -1;
            engine.edited();
            engine.send(AppEventEnum.NormalModeBegined);
        }
        return true;
    }

    boolean copy() {
        if (selected() == null) {
            return false;
        }
        document().copiedShape = StubDocument.duplicate(selected(), StubDocument.Shape.class);
        engine.send(new ObjectCopiedEvent());
        return true;
    }

    boolean cut() {
        return copy() && delete();
    }

    /** The copied shape goes in on the current page, where another app gave no text. */
    boolean paste(String text) {
        StubDocument.Shape copied = document().copiedShape;
        if (copied == null || text != null && !text.isEmpty() || !editable()) {
            return false;
        }
        StubDocument.Shape shape = StubDocument.duplicate(copied, StubDocument.Shape.class);
        StubDocument.Shape placed = place(copied.right - copied.left, copied.bottom - copied.top);
        shape.page = placed.page;
        shape.left = placed.left;
        shape.top = placed.top;
        shape.right = placed.right;
        shape.bottom = placed.bottom;
        add(shape);
        return true;
    }

    boolean getStyle(ShapeStyle style) {
        StubDocument.Shape shape = selected();
        if (shape == null) {
            return false;
        }
        style.setFillColor(shape.fillColor != null, shape.fillColor != null ? shape.fillColor : 0);
        style.setLineColor(shape.lineColor != null, shape.lineColor != null ? shape.lineColor : 0);
        style.setLineWidth(shape.lineWidth != null, shape.lineWidth != null ? shape.lineWidth : 0);
        style.setLineDasheStyle(shape.lineDash != null, shape.lineDash != null ? shape.lineDash : 0);
        style.setZOrder(true, shapes().indexOf(shape));
        style.setImageType(shape.image != null);
        style.setValid(true);
        return true;
    }

    /**
     * A style change of the selected shape: 6 fill, 12 line colour (a last argument of 0 takes
     * either off), 13 line width, 14 line dash, 15 drawing order (2 to the front, 1 forward, 3
     * backward, 4 to the back). False where no shape is selected or the type is a text style.
     */
    boolean changeStyle(int type, int value, int hml) {
        StubDocument.Shape shape = selected();
        if (shape == null || type != 6 && (type < 12 || type > 15)) {
            return false;
        }
        if (!editable()) {
            return true;
        }
        document().remember();
        Integer color = hml == 0 ? null : value;
        switch (type) {
            case 6: shape.fillColor = color; break;
            case 12: shape.lineColor = color; break;
            case 13: shape.lineWidth = value; break;
            case 14: shape.lineDash = value; break;
            default: {
                int index = shapes().indexOf(shape);
                int to = value == 2 ? shapes().size() - 1 : value == 1 ? index + 1 : value == 3 ? index - 1 : 0;
                shapes().remove(shape);
                shapes().add(Math.max(0, Math.min(shapes().size(), to)), shape);
                document().selectedShape = shapes().indexOf(shape);
            }
        }
        engine.edited();
        engine.send(AppEventEnum.ShapeStyle);
        return true;
    }

    //-------------------------------------------------------
    // comments on a word document's text

    private StubDocument.Comment comment(int id) {
        for (StubDocument.Comment comment : document().content.comments) {
            if (comment.id == id) {
                return comment;
            }
        }
        return null;
    }

    /** The comments of the paragraph at a position, in text order, where one of them covers it. */
    private boolean showComments(int position) {
        StubDocument document = document();
        String text = document.content.text;
        int start = text.lastIndexOf('\n', Math.max(0, position - 1)) + 1;
        int end = text.indexOf('\n', position);
        end = end < 0 ? text.length() : end;
        boolean covered = false;
        List<StubDocument.Comment> found = new ArrayList<>();
        for (StubDocument.Comment comment : document.content.comments) {
            covered |= comment.start <= position && position <= comment.end;
            if (comment.end >= start && comment.start <= end) {
                found.add(comment);
            }
        }
        CustomSurfaceView view = engine.view();
        if (!covered || view == null) {
            return false;
        }
        found.sort((a, b) -> a.start - b.start);
        int[] ids = new int[found.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = found.get(i).id;
        }
        view.showComment(ids);
        return true;
    }

    /** A comment on the selected text; without a selection the engine asks for one (result 2). */
    void addComment(String text, String author) {
        StubDocument document = document();
        CommentAddedEvent event = new CommentAddedEvent();
        if (!document.hasSelection()) {
            event.setResult(2);
        } else if (editable()) {
            document.remember();
            StubDocument.Comment comment = new StubDocument.Comment();
            for (StubDocument.Comment other : document.content.comments) {
                comment.id = Math.max(comment.id, other.id + 1);
            }
            comment.start = document.getSelectionStart();
            comment.end = document.getSelectionEnd();
            comment.text = text;
            comment.author = author != null ? author : "";
            comment.date = StubEngine.now();
            document.content.comments.add(comment);
            engine.edited();
            event.setResult(1);
        } else {
            return;
        }
        engine.send(event);
    }

    void updateComment(int id, String text, String author) {
        StubDocument.Comment comment = comment(id);
        if (comment != null && editable()) {
            document().remember();
            comment.text = text;
            comment.author = author != null ? author : "";
            comment.date = StubEngine.now();
            engine.edited();
        }
    }

    void deleteComment(int id) {
        StubDocument.Comment comment = comment(id);
        if (comment != null && editable()) {
            document().remember();
            document().content.comments.remove(comment);
            engine.edited();
        }
    }

    String commentText(int id) {
        StubDocument.Comment comment = comment(id);
        return comment != null ? comment.text : "";
    }

    String commentAuthor(int id) {
        StubDocument.Comment comment = comment(id);
        return comment != null ? comment.author : "";
    }

    String commentDate(int id) {
        StubDocument.Comment comment = comment(id);
        return comment != null ? comment.date : "";
    }

    boolean hasComment() {
        return !document().content.comments.isEmpty();
    }
}
