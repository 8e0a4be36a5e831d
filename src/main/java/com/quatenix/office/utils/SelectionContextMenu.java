/*
 * A floating menu of actions for the current selection in the document editor. setMode picks which
 * child items are visible and what the merge and freeze labels read, using the mode constant and
 * state read from the native office object. show and hide control visibility, and show schedules a
 * fade-out after three seconds. A click on a direct TextView child hides the menu, reports a usage
 * click code through NHNService and passes the action to the native object. The paging items
 * instead switch mode and show the menu again, moved where needed so it stays within the editor
 * view's width. setNativeQuatenixOffice must be called before setMode or any click.
 */
package com.quatenix.office.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatenix.office.MainActivity;
import com.quatenix.office.NativeQuatenixOffice;
import com.quatenix.office.R;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.style.Styles;

/**
 * The menu expects to sit in a RelativeLayout, because reposition casts its layout params to
 * RelativeLayout.LayoutParams and getContextMenuSize replaces them with that type.
 */
public class SelectionContextMenu extends LinearLayout implements View.OnClickListener {
  
  public static final int MODE_TEXT_SELECTION = 1;
  /**
   * Second page of the text-selection menu; the menu_text_1 and menu_text_2 items switch between
   * this mode and MODE_TEXT_SELECTION.
   */
  public static final int MODE_TEXT_SELECTION_2 = 7;
  public static final int MODE_SHAPE_SELECTION = 2;
  
  //in Spreadsheet
  public static final int MODE_CELL = 5;
  /**
   * Cell menu is split into two pages: MODE_CELL_1 shows clipboard items plus menu_cell_2, which
   * goes to MODE_CELL_2; MODE_CELL_2 shows delete, merge and freeze plus menu_cell_1, which goes
   * back.
   */
  public static final int MODE_CELL_1 = 8;
  public static final int MODE_CELL_2 = 9;
  
  /**
   * Paired pages for name-cell selections; menu_namecell_2 leads from page 1 to MODE_NAMECELL_2
   * and menu_namecell_1 leads back.
   */
  public static final int MODE_NAMECELL_1 = 3;
  public static final int MODE_NAMECELL_2 = 4;
  
  //in Presentation
  public static final int MODE_SLIDE_EMPTY_POS = 6;
  
  public static final int MODE_INPUT_TEXT = 6;
  
  /**
   * Loaded once in init; its listener sets the menu to GONE when the fade ends, so the auto-hide
   * leaves the view fully removed from layout.
   */
  private Animation fadeOut;
  
  private NativeQuatenixOffice nativeQuatenixOffice;
  
  /**
   * Last mode passed to setMode; onClick reads it when handling delete to choose between removing
   * cells and deleting the selection.
   */
  private int mode;
  
  /**
   * Posted by show with a three-second delay and cancelled by show and hide, so each show restarts
   * the countdown instead of stacking several fades.
   */
  private Runnable hideRunnable = new Runnable() {
    
    @Override
    public void run() {
      startAnimation(fadeOut);
    }
  };
  
  public SelectionContextMenu(Context context) {
    super(context);
    init();
  }
  
  public SelectionContextMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  @SuppressLint("NewApi")
  public SelectionContextMenu(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }
  
  /**
   * Every constructor calls this, so the fade animation and its end listener exist before show can
   * post hideRunnable.
   */
  private void init() {
    fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.context_fade_out);
    fadeOut.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationStart(Animation animation) {}
      public void onAnimationRepeat(Animation animation) {}
      public void onAnimationEnd(Animation animation) {
        setVisibility(View.GONE);
      }
    });
  }
  
  /**
   * Must run before setMode, show-and-click handling or repositioning paths, since those call the
   * native object without a null check.
   */
  public void setNativeQuatenixOffice(NativeQuatenixOffice nativeQuatenixOffice) {
    this.nativeQuatenixOffice = nativeQuatenixOffice;
  }
  
  /**
   * Requires setNativeQuatenixOffice() to have been called first, because the native object is read
   * unconditionally below.
   */
  public void setMode(int mode) {
    this.mode = mode;
    // Paste is shown only when there is something to paste: text on the system clipboard from
    // another app, or an internal copy reported by hasCopy. If neither exists it becomes GONE; for
    // example, an empty clipboard with hasCopy false hides paste in every mode that uses
    // pasteVisibility.
    int pasteVisibility = View.VISIBLE;
    
    boolean hasOtherAppText = false;
    
    // Only a MainActivity can report other-app clipboard text; any other activity leaves
    // hasOtherAppText false, so paste then depends on the internal copy alone.
    Activity activity = Util.getActivity(getContext());
    if (activity instanceof MainActivity) {
      MainActivity mainActivity = (MainActivity) activity;
      hasOtherAppText = mainActivity.hasSystemClipBoardTextFromOtherApp();
    }
    if (!hasOtherAppText && !nativeQuatenixOffice.hasCopy()) {
      pasteVisibility = View.GONE;
    }
    
    // Reset every optional item to hidden and the clipboard items to their default first; each
    // mode branch below then only overrides what differs, so no item stays visible from a
    // previously set mode.
    findViewById(R.id.menu_namecell_2).setVisibility(View.GONE);
    findViewById(R.id.menu_namecell_1).setVisibility(View.GONE);
    findViewById(R.id.menu_cell_1).setVisibility(View.GONE);
    findViewById(R.id.menu_cell_2).setVisibility(View.GONE);
    findViewById(R.id.menu_text_1).setVisibility(View.GONE);
    findViewById(R.id.menu_text_2).setVisibility(View.GONE);
    findViewById(R.id.menu_cell_add_row_column).setVisibility(View.GONE);
    findViewById(R.id.menu_hide).setVisibility(View.GONE);
    findViewById(R.id.menu_unhide).setVisibility(View.GONE);
    findViewById(R.id.menu_cell_merge).setVisibility(View.GONE);
    findViewById(R.id.menu_cell_fixedlayout).setVisibility(View.GONE);

    findViewById(R.id.menu_copy).setVisibility(View.VISIBLE);
    findViewById(R.id.menu_cut).setVisibility(View.VISIBLE);
    findViewById(R.id.menu_paste).setVisibility(pasteVisibility);
    findViewById(R.id.menu_delete).setVisibility(View.VISIBLE);
    findViewById(R.id.menu_highlight).setVisibility(View.GONE);
    
    if (mode == MODE_NAMECELL_1) {
      findViewById(R.id.menu_copy).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_cut).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_paste).setVisibility(pasteVisibility);
      // Delete is hidden when the native side reports the last selected name cell.
      findViewById(R.id.menu_delete).setVisibility(nativeQuatenixOffice.isLastSelectedNameCell() ? View.GONE : View.VISIBLE);
      findViewById(R.id.menu_namecell_2).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_highlight).setVisibility(View.GONE);
    } else if (mode == MODE_NAMECELL_2) {
      findViewById(R.id.menu_copy).setVisibility(View.GONE);
      findViewById(R.id.menu_cut).setVisibility(View.GONE);
      findViewById(R.id.menu_paste).setVisibility(View.GONE);
      findViewById(R.id.menu_delete).setVisibility(View.GONE);
      findViewById(R.id.menu_namecell_1).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_cell_add_row_column).setVisibility(View.VISIBLE);
      // Hide is offered unless the last selected name cell is selected; unhide always stays
      // visible on this page.
      findViewById(R.id.menu_hide).setVisibility(nativeQuatenixOffice.isLastSelectedNameCell() ? View.GONE : View.VISIBLE);
      findViewById(R.id.menu_unhide).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_highlight).setVisibility(View.GONE);
    } else if (mode == MODE_CELL) {
      findViewById(R.id.menu_copy).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_cut).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_paste).setVisibility(pasteVisibility);
      findViewById(R.id.menu_delete).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_cell_merge).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_cell_fixedlayout).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_highlight).setVisibility(View.GONE);
      
      // The same item toggles between merge and split, so its label follows the native merged
      // state; onClick makes the same check to decide which action to run.
      if (nativeQuatenixOffice.isSelectedMergedCell()) {
        TextView item = (TextView) findViewById(R.id.menu_cell_merge);
        item.setText(activity.getResources().getString(R.string.split_cell));
      } else {
        TextView item = (TextView) findViewById(R.id.menu_cell_merge);
        item.setText(activity.getResources().getString(R.string.merge_cell));
      }
      // Merge or split makes no sense for a single cell, so the item is hidden after its label is
      // set.
      if (nativeQuatenixOffice.isSelectedOneCell()) {
        findViewById(R.id.menu_cell_merge).setVisibility(View.GONE);
      }
      
      // The freeze item also toggles; its label reads cancel when panes are already frozen,
      // matching the inverted value onClick passes to freezeSheetPane.
      if (nativeQuatenixOffice.getFreezeSheetPaneState()) {
        TextView item = (TextView) findViewById (R.id.menu_cell_fixedlayout); 
        item.setText(activity.getResources().getString(R.string.cell_fixedlayout_cancel));
      } else {
        TextView item = (TextView) findViewById (R.id.menu_cell_fixedlayout);
        item.setText(activity.getResources().getString(R.string.cell_fixedlayout));
      }
      
    } else if (mode == MODE_CELL_1) {
      findViewById(R.id.menu_copy).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_cut).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_paste).setVisibility(pasteVisibility);
      findViewById(R.id.menu_delete).setVisibility(View.GONE);
      findViewById(R.id.menu_cell_merge).setVisibility(View.GONE);
      findViewById(R.id.menu_cell_fixedlayout).setVisibility(View.GONE);
      // The first page shows the item that leads to the second page and hides merge, freeze and
      // delete, which live on that page.
      findViewById(R.id.menu_cell_2).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_cell_1).setVisibility(View.GONE);
      
      // Labels are set here even though merge and freeze are hidden on this page.
      if (nativeQuatenixOffice.isSelectedMergedCell()) {
        TextView item = (TextView) findViewById(R.id.menu_cell_merge);
        item.setText(activity.getResources().getString(R.string.split_cell));
      } else {
        TextView item = (TextView) findViewById(R.id.menu_cell_merge);
        item.setText(activity.getResources().getString(R.string.merge_cell));
      }
      
      if (nativeQuatenixOffice.getFreezeSheetPaneState()) {
        TextView item = (TextView) findViewById (R.id.menu_cell_fixedlayout); 
        item.setText(activity.getResources().getString(R.string.cell_fixedlayout_cancel));
      } else {
        TextView item = (TextView) findViewById (R.id.menu_cell_fixedlayout); 
        item.setText(activity.getResources().getString(R.string.cell_fixedlayout));
      }
      
    } else if (mode == MODE_CELL_2) {
      // The second page swaps the paging item for the one returning to MODE_CELL_1 and hides the
      // clipboard actions.
      findViewById(R.id.menu_cell_2).setVisibility(View.GONE);
      findViewById(R.id.menu_cell_1).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_copy).setVisibility(View.GONE);
      findViewById(R.id.menu_cut).setVisibility(View.GONE);
      findViewById(R.id.menu_paste).setVisibility(View.GONE);
      findViewById(R.id.menu_delete).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_cell_merge).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_cell_fixedlayout).setVisibility(View.VISIBLE);
      
      if (nativeQuatenixOffice.isSelectedMergedCell()) {
        TextView item = (TextView) findViewById(R.id.menu_cell_merge);
        item.setText(activity.getResources().getString(R.string.split_cell));
      } else {
        TextView item = (TextView) findViewById(R.id.menu_cell_merge);
        item.setText(activity.getResources().getString(R.string.merge_cell));
      }
      
      if (nativeQuatenixOffice.isSelectedOneCell()) {
        findViewById(R.id.menu_cell_merge).setVisibility(View.GONE);
      }
      
      if (nativeQuatenixOffice.getFreezeSheetPaneState()) {
        TextView item = (TextView) findViewById (R.id.menu_cell_fixedlayout);
        item.setText(activity.getResources().getString(R.string.cell_fixedlayout_cancel));
      } else {
        TextView item = (TextView) findViewById(R.id.menu_cell_fixedlayout);
        item.setText(activity.getResources().getString(R.string.cell_fixedlayout));
      }
    } else if (mode == MODE_SLIDE_EMPTY_POS) {
      // An empty slide position only offers paste, and only if there is something to paste.
      findViewById(R.id.menu_copy).setVisibility(View.GONE);
      findViewById(R.id.menu_cut).setVisibility(View.GONE);
      findViewById(R.id.menu_paste).setVisibility(pasteVisibility);
      findViewById(R.id.menu_delete).setVisibility(View.GONE);
      findViewById(R.id.menu_highlight).setVisibility(View.GONE);
    } else if (mode == MODE_TEXT_SELECTION) {
      // The first text page keeps the default clipboard items and adds the link to the second
      // page.
      findViewById(R.id.menu_text_2).setVisibility(View.VISIBLE);
    } else if (mode == MODE_TEXT_SELECTION_2) {
      findViewById(R.id.menu_text_1).setVisibility(View.VISIBLE);
      findViewById(R.id.menu_copy).setVisibility(View.GONE);
      findViewById(R.id.menu_cut).setVisibility(View.GONE);
      findViewById(R.id.menu_paste).setVisibility(View.GONE);
      findViewById(R.id.menu_delete).setVisibility(View.GONE);
      // Highlight is only shown on the second text page.
      findViewById(R.id.menu_highlight).setVisibility(View.VISIBLE);
    } else if (mode == MODE_SHAPE_SELECTION) {
      // For shapes, text from another app is not offered for paste; paste stays visible only for
      // an internal copy.
      if (hasOtherAppText) {
        findViewById(R.id.menu_paste).setVisibility(View.GONE);
      }
    } else if (mode == MODE_INPUT_TEXT) {
      findViewById(R.id.menu_copy).setVisibility(View.GONE);
      findViewById(R.id.menu_cut).setVisibility(View.GONE);
      findViewById(R.id.menu_paste).setVisibility(pasteVisibility);
      findViewById(R.id.menu_delete).setVisibility(View.GONE);
      findViewById(R.id.menu_highlight).setVisibility(View.GONE);
    }
  }
    
  /**
   * Only works while attached to a window; with no Handler the call does nothing and visibility
   * stays as it was. Pending fades are cancelled and any running fade is cleared before the view
   * is made visible, then a new three-second auto-hide is posted.
   */
  public void show() {
    Handler handler = getHandler();
    if (handler != null) {
      handler.removeCallbacks(hideRunnable);
      clearAnimation();
      this.setVisibility(View.VISIBLE);
      handler.postDelayed(hideRunnable, 3000);
    }
  }
  
  /**
   * Hides at once without the fade, cancelling the pending auto-hide. Like show, it does nothing
   * when detached, since getHandler returns null.
   */
  public void hide() {
    Handler handler = getHandler();
    if (handler != null) {
      handler.removeCallbacks(hideRunnable);
      clearAnimation();
      setVisibility(View.GONE);
    }
  }
  
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    
    // Only direct TextView children get the listener; a TextView nested inside another child would
    // not respond through onClick.
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View view = getChildAt(i);
      if (view instanceof TextView) {
        view.setOnClickListener(this);
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Clicks are ignored unless the menu is visible. Calling hide first also cancels the auto-hide
    // timer, so a fade cannot run on the next menu shown by a paging case.
    if (getVisibility() == View.VISIBLE) {      
      hide();
      switch (v.getId()) {
      case R.id.menu_copy:
        // The click code depends on the selection: column selection wins over row, then shape,
        // then a code chosen by document type. The same order is used for cut, paste and delete.
        if (nativeQuatenixOffice.isSheetColumnSelected()) {
          NHNService.sendNClicks(314);
        } else if (nativeQuatenixOffice.isSheetRowSelected()) {
          NHNService.sendNClicks( 325);
        } else if (nativeQuatenixOffice.hasShapeSelection()) {
          NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 44, 170, 308);
        } else {
          NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 39, 165, 301);
        }
        nativeQuatenixOffice.onCopy();
        break;
      case R.id.menu_cut:
        if (nativeQuatenixOffice.isSheetColumnSelected()) {
          NHNService.sendNClicks(315);
        } else if (nativeQuatenixOffice.isSheetRowSelected()) {
          NHNService.sendNClicks(326);
        } else if (nativeQuatenixOffice.hasShapeSelection()) {
          NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 45, 171, 309);
        } else {
          NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 40, 166, 302);
        }
        nativeQuatenixOffice.onCut();
        break;
      case R.id.menu_paste:
        if (nativeQuatenixOffice.isSheetColumnSelected()) {
          NHNService.sendNClicks(316);
        } else if (nativeQuatenixOffice.isSheetRowSelected()) {
          NHNService.sendNClicks(327);
        } else if (nativeQuatenixOffice.hasShapeSelection()) {
          NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 46, 172, 310);
        } else {
          NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 41, 167, 303);
        }
        // When the activity is not a MainActivity, the text stays empty and onPaste receives that.
        String systemClipBoardText = "";
        Activity activity = Util.getActivity(getContext());
        if (activity instanceof MainActivity) {
          MainActivity mainActivity = (MainActivity) activity;
          systemClipBoardText = mainActivity.getSystemClipBoardTextFromOtherApp();
        }
        
        nativeQuatenixOffice.onPaste(systemClipBoardText);
        break;
      // Paging cases rebuild the item set for the new mode, then reposition because the menu's
      // width changes. The hide-then-show restarts the three-second timer with the new layout
      // visible.
      case R.id.menu_cell_2:
        setMode(MODE_CELL_2);
        reposition(this);
        hide();
        show();
        break;
      case R.id.menu_cell_1:
        setMode(MODE_CELL_1);
        reposition(this);
        hide();
        show();
        break;
      case R.id.menu_delete:
        if (nativeQuatenixOffice.isSheetColumnSelected()) {
          NHNService.sendNClicks(317);
        } else if (nativeQuatenixOffice.isSheetRowSelected()) {
          NHNService.sendNClicks(328);
        } else if (nativeQuatenixOffice.hasShapeSelection()) {
          NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 47, 173, 311);
        } else {
          NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 42, 168, 304);
        }
        // Deleting is refused for a table cell selection; an information popup is shown instead
        // and nothing is changed.
        if (nativeQuatenixOffice.hasTableCellSelection()) {
          // Casts the context directly to MainActivity here, unlike the other paths, which resolve
          // the activity through Util.getActivity.
          MainActivity activity2 = (MainActivity) getContext();
          MessagePopupWindow popup = new MessagePopupWindow(activity2);
          popup.setTitle(R.string.information);
          popup.setMessage(R.string.msg_cannot_edit_cell);
          popup.show();
        } else {
          // Only name-cell modes in cell documents remove cells at the current position. Every
          // other case deletes the selection.
          if ((mode == MODE_NAMECELL_1 || mode == MODE_NAMECELL_2) && nativeQuatenixOffice.getDocumentType() == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
            nativeQuatenixOffice.removeCellToCurrentPosition();
          } else {
            nativeQuatenixOffice.deleteSelected();
          }
        }
        break;
      // The text paging items do not call reposition, so the menu keeps its previous margins even
      // if its width changes.
      case R.id.menu_text_1:
        setMode(MODE_TEXT_SELECTION);
        hide();
        show();
        break;
      case R.id.menu_text_2:
        setMode(MODE_TEXT_SELECTION_2);
        hide();
        show();
        break;
      case R.id.menu_namecell_1:
        setMode(MODE_NAMECELL_1);
        hide();
        show();
        break;
      // Unlike MODE_CELL paging, this hides before repositioning; the final show still restarts
      // the timer.
      case R.id.menu_namecell_2:
        setMode(MODE_NAMECELL_2);
        hide();
        reposition(this);
        show();
        break;
      case R.id.menu_highlight:
        // yellow background highlight
        nativeQuatenixOffice.changeSelectedStyle(Styles.ChangeSelectedStyleType_TextHighlightColor, 0xFFFF00, 1);
        break;
      // Click codes are only sent for column or row selections; hideCurrentCell runs in every
      // case.
      case R.id.menu_hide:
        if (nativeQuatenixOffice.isSheetColumnSelected()) {
          NHNService.sendNClicks(319);
        } else if (nativeQuatenixOffice.isSheetRowSelected()) {
          NHNService.sendNClicks( 330);
        }
        nativeQuatenixOffice.hideCurrentCell();
        break;
      case R.id.menu_unhide:
        if (nativeQuatenixOffice.isSheetColumnSelected()) {
          NHNService.sendNClicks(321);
        } else if (nativeQuatenixOffice.isSheetRowSelected()) {
          NHNService.sendNClicks( 332);
        }
        nativeQuatenixOffice.showHiddenCell();
        break;
      case R.id.menu_cell_add_row_column:
        if (nativeQuatenixOffice.isSheetColumnSelected()) {
          NHNService.sendNClicks(318);
        } else if (nativeQuatenixOffice.isSheetRowSelected()) {
          NHNService.sendNClicks( 329);
        }
        nativeQuatenixOffice.insertCellToCurrentPosition();
        break;
      case R.id.menu_cell_merge:
        // The merged state read here decides the action: merged cells are split at once, while
        // unmerged cells are merged, asking first if more than one cell holds content.
        boolean merged = nativeQuatenixOffice.isSelectedMergedCell();
        if (merged) {
          NHNService.sendNClicks(512);
          nativeQuatenixOffice.unmergeSelectedCell();
        } else {
          NHNService.sendNClicks(511);
          // When several cells hold content, merging goes through a confirm popup. The first
          // listener reports a code, merges and dismisses; the second only reports a code and
          // dismisses, leaving the cells as they were.
          if (nativeQuatenixOffice.hasMultipleContentsCell()) {
            AppCompatActivity activity3 = (AppCompatActivity) Util.getActivity(getContext());
            final ConfirmPopupWindow2 popup2 = new ConfirmPopupWindow2(activity3);
            popup2.setTitle(R.string.information);
            
            View view2 = activity3.getLayoutInflater().inflate(R.layout.confirm_message, null);
            popup2.setView(view2);
            TextView messageView = (TextView) view2.findViewById(R.id.confirm_message);
            messageView.setText(R.string.msg_merge_cell);
            popup2.setOnClickListener(new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                NHNService.sendNClicks(514);
                nativeQuatenixOffice.mergeSelectedCell();
                popup2.dismiss();
              }
            }, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                NHNService.sendNClicks(513);
                popup2.dismiss();
              }
            });
            popup2.show();
          } else {
            nativeQuatenixOffice.mergeSelectedCell();
          }
        }
        break;
      case R.id.menu_cell_fixedlayout:
        // Freezing is a toggle: the current state picks both the click code and the new state. For
        // example, an unfrozen sheet with a column selected sends 320, then calls
        // freezeSheetPane(true).
        boolean freezed = nativeQuatenixOffice.getFreezeSheetPaneState();
        if (!freezed) {
          if (nativeQuatenixOffice.isSheetColumnSelected()) {
            NHNService.sendNClicks(320);
          } else if (nativeQuatenixOffice.isSheetRowSelected()) {
            NHNService.sendNClicks(331);
          } else {
            NHNService.sendNClicks(305);
          }
        } else {
          if (nativeQuatenixOffice.isSheetColumnSelected()) {
            NHNService.sendNClicks(322);
          } else if (nativeQuatenixOffice.isSheetRowSelected()) {
            NHNService.sendNClicks(400);
          } else {
            NHNService.sendNClicks(306);
          }
        }
        nativeQuatenixOffice.freezeSheetPane(!freezed);
        break;
      }
    }
  }
  
  /**
   * Measures the menu at its natural size so reposition can clamp it. Layout params are first
   * replaced with top-left aligned, zero-margin ones, so callers must read the old margins before
   * calling. The width is capped at the editor view's measured width and the height at 500 px.
   * Requires a MainActivity, since the activity is cast without a check.
   */
  private Point getContextMenuSize(View target) {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    params.leftMargin = 0;
    params.topMargin = 0;
    target.setLayoutParams(params );
    
    Activity activity = Util.getActivity(getContext());
    MainActivity a = (MainActivity) activity;
    View customView = a.findViewById(R.id.custom_view);
    int aw = customView.getMeasuredWidth();
    int widthSpec = MeasureSpec.makeMeasureSpec(aw, MeasureSpec.AT_MOST);
    int heightSpec = MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST);
    target.measure(widthSpec, heightSpec);
    
    int width = target.getMeasuredWidth();
    int height = target.getMeasuredHeight();
    Point p = new Point();
    p.set(width, height);
    return p;
  }
  
  /**
   * Reads the current margins before getContextMenuSize overwrites them with zeros, then writes
   * them back onto the new params object. If the menu would pass the editor's right edge it is
   * shifted left so its right side meets that edge.
   */
  private void reposition(View target) {
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
    
    int left = params.leftMargin;
    int top = params.topMargin;
    Point size = getContextMenuSize(target);
    int menuWidth = size.x;
    
    Activity activity = Util.getActivity(getContext());
    
    View customView = activity.findViewById(R.id.custom_view);
    int aw = customView.getMeasuredWidth();
    
    // keep the menu inside the editor's right edge
    if (left + menuWidth > aw) {
      params.topMargin = top;
      params.leftMargin = aw - menuWidth;
    } else {
      params.topMargin = top;
      params.leftMargin = left;
    }
    
    // requestLayout makes the parent place the menu at the new margins on the next layout pass.
    target.setLayoutParams(params);
    target.requestLayout();
  }
  
}
