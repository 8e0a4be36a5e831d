package com.quatenix.office.stub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.quatenix.office.appevent.SlideLayoutThumbnailCreatedEvent;
import com.quatenix.office.appevent.SlideNoteEvent;
import com.quatenix.office.appevent.SlidePageDeletedEvent;
import com.quatenix.office.appevent.SlidePageInsertedEvent;
import com.quatenix.office.appevent.SlidePageMovedEvent;
import com.quatenix.office.appevent.ThumbnailCreatedEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Part of the stand-in for the closed native engine QuatenixOfficeAndroid (see
 * ShadowNativeQuatenixOffice): the slides of a slide document, added from one of the engine's
 * layouts, copied, deleted and moved, with their notes; and the thumbnails of slides, word pages
 * and layouts, drawn as PNG files of their text (the engine draws nothing else).
 */
class StubSlides {
    /** The engine's slide layouts, by layout id. */
    static final String[] LAYOUTS = {"Title Slide", "Title and Content", "Two Content", "Title Only", "Blank"};

    private final StubEngine engine;

    StubSlides(StubEngine engine) {
        this.engine = engine;
    }

    private StubDocument document() {
        return engine.document();
    }

    private List<StubDocument.Slide> slides() {
        return document().content.slides;
    }

    private boolean isSlide() {
        return document().type == StubDocument.SLIDE;
    }

    //-------------------------------------------------------
    // thumbnails

    /** A white page of the given size with the lines of text on it, as a PNG file. */
    private static boolean draw(File file, int width, int height, String title, List<String> lines) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, width - 1, height - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        float size = Math.max(6, height / 10f);
        paint.setTextSize(size);
        float y = size * 1.5f;
        if (title != null) {
            paint.setColor(Color.GRAY);
            canvas.drawText(title, size / 2, y, paint);
            y += size * 1.3f;
        }
        paint.setColor(Color.BLACK);
        for (String line : lines) {
            if (y > height) {
                break;
            }
            canvas.drawText(line, size / 2, y, paint);
            y += size * 1.3f;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    private static File thumbnailFile(String folder, long prefix, int page) {
        return new File(folder, prefix + "_" + page + ".png");
    }

    /** The text of a page: a slide's, or a word page's lines. */
    private List<String> pageLines(int page) {
        StubDocument document = document();
        if (document.type == StubDocument.SLIDE) {
            return List.of(slides().get(page).text.split("\n", -1));
        }
        List<String> lines = List.of(document.content.text.split("\n", -1));
        int first = Math.min(lines.size(), page * StubDocument.LINES_PER_PAGE);
        return lines.subList(first, Math.min(lines.size(), first + StubDocument.LINES_PER_PAGE));
    }

    /** Draws page's thumbnail into folder/prefix_page.png, as the thumbnail views read it, and tells of it. */
    void createThumbnail(String folder, int page, long prefix, int width) {
        if (page < 0 || page >= document().getPageCount() || document().type == StubDocument.CELL) {
            return;
        }
        if (writeThumbnail(folder, page, prefix, width)) {
            ThumbnailCreatedEvent event = new ThumbnailCreatedEvent();
            event.setPageIndex(page);
            engine.send(event);
        }
    }

    private boolean writeThumbnail(String folder, int page, long prefix, int width) {
        int height = isSlide() ? width * 540 / 960 : width * 1123 / 794;
        String layout = isSlide() && slides().get(page).text.isEmpty() ? slides().get(page).layout : null;
        return draw(thumbnailFile(folder, prefix, page), width, height, layout, pageLines(page));
    }

    /** Draws layout index's thumbnail into folder/index.png, as the layout grid reads it. */
    void createLayoutThumbnail(String folder, int index, int size) {
        if (index < 0 || index >= LAYOUTS.length) {
            return;
        }
        if (draw(new File(folder, index + ".png"), size, size * 540 / 960, null, List.of(LAYOUTS[index]))) {
            SlideLayoutThumbnailCreatedEvent event = new SlideLayoutThumbnailCreatedEvent();
            event.setPageIndex(index);
            event.setLayoutId(index);
            event.setTotalCount(LAYOUTS.length);
            engine.send(event);
        }
    }

    //-------------------------------------------------------
    // adding, copying, deleting and moving slides

    /** Shapes on slides from first on move by count slides. */
    private void moveShapes(int first, int count) {
        for (StubDocument.Shape shape : document().content.shapes) {
            if (shape.page >= first) {
                shape.page += count;
            }
        }
    }

    private void inserted(int index) {
        engine.edited();
        SlidePageInsertedEvent event = new SlidePageInsertedEvent();
        event.setPageCount(slides().size());
        event.setInsertIndex(index);
        engine.send(event);
    }

    /** An empty slide of the layout goes in at index; a negative index puts it after the current slide. */
    void insert(int index, int layout) {
        if (!isSlide()) {
            return;
        }
        int at = index < 0 ? document().page + 1 : Math.min(index, slides().size());
        document().remember();
        StubDocument.Slide slide = new StubDocument.Slide();
        slide.layout = layout >= 0 && layout < LAYOUTS.length ? LAYOUTS[layout] : "";
        slides().add(at, slide);
        moveShapes(at, 1);
        inserted(at);
    }

    void copy(int index, int newIndex) {
        if (!isSlide() || index < 0 || index >= slides().size()) {
            return;
        }
        int at = Math.max(0, Math.min(newIndex, slides().size()));
        document().remember();
        slides().add(at, StubDocument.duplicate(slides().get(index), StubDocument.Slide.class));
        moveShapes(at, 1);
        List<StubDocument.Shape> shapes = document().content.shapes;
        for (int i = shapes.size() - 1; i >= 0; i--) {
            if (shapes.get(i).page == (index >= at ? index + 1 : index)) {
                StubDocument.Shape shape = StubDocument.duplicate(shapes.get(i), StubDocument.Shape.class);
                shape.page = at;
                shapes.add(shape);
            }
        }
        inserted(at);
    }

    /** The last slide stays; index -1 is the current slide. */
    void delete(int index) {
        int at = index < 0 ? document().page : index;
        if (!isSlide() || slides().size() <= 1 || at >= slides().size()) {
            return;
        }
        document().remember();
        slides().remove(at);
        document().content.shapes.removeIf(shape -> shape.page == at);
        moveShapes(at + 1, -1);
        document().page = Math.min(document().page, slides().size() - 1);
        document().setCaret(0);
        engine.edited();
        SlidePageDeletedEvent event = new SlidePageDeletedEvent();
        event.setPageCount(slides().size());
        event.setDeleteIndex(at);
        engine.send(event);
    }

    /** The thumbnails already drawn for the slides between from and to are drawn again where they now are. */
    void move(int from, int to, long prefix, String folder) {
        if (!isSlide() || from == to || from < 0 || to < 0 || from >= slides().size() || to >= slides().size()) {
            return;
        }
        document().remember();
        slides().add(to, slides().remove(from));
        for (StubDocument.Shape shape : document().content.shapes) {
            if (shape.page == from) {
                shape.page = to;
            } else if (from < to && shape.page > from && shape.page <= to) {
                shape.page--;
            } else if (from > to && shape.page >= to && shape.page < from) {
                shape.page++;
            }
        }
        for (int page = Math.min(from, to); page <= Math.max(from, to); page++) {
            File file = thumbnailFile(folder, prefix, page);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                writeThumbnail(folder, page, prefix, options.outWidth > 0 ? options.outWidth : 160);
            }
        }
        engine.edited();
        engine.send(new SlidePageMovedEvent());
    }

    //-------------------------------------------------------
    // notes

    /** The notes of a slide; -1 is the current slide. */
    String noteText(int index) {
        int at = index < 0 ? document().page : index;
        return isSlide() && at < slides().size() ? slides().get(at).notes : "";
    }

    void note(int index) {
        int at = index < 0 ? document().page : index;
        String text = noteText(at);
        SlideNoteEvent event = new SlideNoteEvent();
        event.setPageIndex(at);
        event.setHasNote(!text.trim().isEmpty());
        event.setText(text);
        engine.send(event);
    }
}
