/*
 * Shows and edits comments in a panel inflated into a host layout. It works either on one comment
 * handed in as text and author, or on a list of comment ids whose data comes from the native
 * engine. loadComment fills the panel for the current mode and index, and prev and next move
 * currentIndex and reload. The click listener saves, deletes or closes through the engine and the
 * activity; cell documents use engine calls that take no comment id.
 */
package com.quatenix.office;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.util.ArrayList;

public class CommentView {
    /**
     * This is the Download directory in external storage, resolved once when the class is loaded.
     */
    public static final String DEFAULT_SAVE_PATH = new File(new File(Environment.getExternalStorageDirectory().getAbsolutePath()), "Download").getAbsolutePath();

    public static String getDefaultSavePath() {
        return DEFAULT_SAVE_PATH;
    }

    private String comment = null;
    private String author = null;
    private MainActivity activity;
    private NativeQuatenixOffice nativeQuatenixOffice;
    private int currentIndex;
    private ArrayList<Integer> list;
    private ViewGroup commentLayout;
		
    /**
     * List mode: comment stays null, so loadComment reads each entry from the engine using the id
     * at currentIndex. Slide and cell documents hide the prev and next buttons from the start.
     */
    public void onCreate(MainActivity activity, ViewGroup layout, NativeQuatenixOffice nativeQuatenixOffice, ArrayList<Integer> list) {
        this.activity = activity;
        this.list = list;
        this.nativeQuatenixOffice = nativeQuatenixOffice;

        commentLayout = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.comment, null);
        layout.addView(commentLayout);
        layout.setVisibility(View.VISIBLE); 
        commentLayout.findViewById(R.id.btn_comment_save).setOnClickListener(mClickListener);
        commentLayout.findViewById(R.id.btn_comment_close).setOnClickListener(mClickListener);
        commentLayout.findViewById(R.id.btn_comment_delete).setOnClickListener(mClickListener);
        commentLayout.findViewById(R.id.btn_comment_prev).setOnClickListener(mClickListener);
        commentLayout.findViewById(R.id.btn_comment_next).setOnClickListener(mClickListener);
        
        currentIndex = 0;
        int docType = nativeQuatenixOffice.getDocumentType();
        if (docType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE || docType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
            commentLayout.findViewById(R.id.btn_comment_prev).setVisibility(View.GONE);
            commentLayout.findViewById(R.id.btn_comment_next).setVisibility(View.GONE);
        }
        loadComment();
    }
    
    /**
     * Single mode: the given text and author are shown as they are. list stays null, so save and
     * delete take the branches that don't read it.
     */
    public void onCreate(MainActivity activity, ViewGroup layout, NativeQuatenixOffice nativeQuatenixOffice, String comment, String author) {
        this.activity = activity;
        this.comment = comment;
        this.author = author;
        this.nativeQuatenixOffice = nativeQuatenixOffice;

        commentLayout = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.comment, null);
        layout.addView(commentLayout);
        layout.setVisibility(View.VISIBLE); 
        commentLayout.findViewById(R.id.btn_comment_save).setOnClickListener(mClickListener);
        commentLayout.findViewById(R.id.btn_comment_close).setOnClickListener(mClickListener);
        commentLayout.findViewById(R.id.btn_comment_delete).setOnClickListener(mClickListener);
        commentLayout.findViewById(R.id.btn_comment_prev).setOnClickListener(mClickListener);
        commentLayout.findViewById(R.id.btn_comment_next).setOnClickListener(mClickListener);
        
        currentIndex = 0;
        int docType = nativeQuatenixOffice.getDocumentType();
        if (docType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE || docType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
            commentLayout.findViewById(R.id.btn_comment_prev).setVisibility(View.GONE);
            commentLayout.findViewById(R.id.btn_comment_next).setVisibility(View.GONE);
        }
        loadComment();
    }
	
    /**
     * Close and delete always finish by closing the panel through the activity, and save does too
     * unless the text is empty. Prev and next keep the panel open.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
		
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch(id){
                case R.id.btn_comment_save:
                    NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 129, 269, 439);
                    EditText editText = (EditText)activity.findViewById(R.id.comment_content);
                    String text = editText.getText().toString();
                    // An empty comment shows a message and breaks out before closing, so the panel
                    // stays open for editing.
                    if (text == null || text.length() == 0) {		
                        MessagePopupWindow win = new MessagePopupWindow(activity);
                        win.setTitle(R.string.information);
                        win.setMessage(R.string.message_error_empty_comment);
                        win.show();
                        break;
                    }
                    
                    String user = Util.getUserName(activity, activity.getIntent());

                    // Cell comments are written by the engine without an id. For other types, the
                    // id at currentIndex is updated, and when there is no list or the list is
                    // empty, a new comment is added.
                    if (nativeQuatenixOffice.getDocumentType() == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
                        nativeQuatenixOffice.updateCellComment(text, user);
                    } else {
                        if (list != null && !list.isEmpty()) {
                            int currentId = list.get(currentIndex);
                            nativeQuatenixOffice.updateComment(currentId, text, user);
                        } else {
                            nativeQuatenixOffice.addComment(text, user);
                        }
                    }
                    activity.closeCommentView();
                    break;
                    
                case R.id.btn_comment_close:
                    NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 130, 270, 440);
                    activity.closeCommentView();
                    break;
                    
                case R.id.btn_comment_delete:
                    NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 131, 271, 441);

                    // Cell documents pass -1 instead of an id. For other types, nothing is deleted
                    // when currentIndex is out of range, but the panel still closes.
                    if (nativeQuatenixOffice.getDocumentType() == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
                        nativeQuatenixOffice.deleteComment(-1);
                    } else {
                        if (list != null && list.size() > currentIndex) {
                            int currentId = list.get(currentIndex);  
                            nativeQuatenixOffice.deleteComment(currentId);
                        }
                    }
                    activity.closeCommentView();
                    break;

                case R.id.btn_comment_prev:
                    NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 132, 272, 442);
                    prev();
                    break;
                    
                case R.id.btn_comment_next:
                    NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 133, 273, 443);
                    next();
                    
                    break;
                default:
                    break;
            }
        }
    };
	
    /**
     * In single mode, the author row is hidden when no author was given. In list mode, the local
     * author shadows the field, and the info row is hidden only when both author and date are
     * empty. An empty list loads nothing and leaves both move flags false.
     */
    private void loadComment() {
        boolean canMovePrev = false, canMoveNext = false;
       
        if (comment != null) {
            if (author != null && author.length() > 0) {
                TextView authorTv = (TextView)commentLayout.findViewById(R.id.comment_author);
                authorTv.setText(author);
            } else {
                commentLayout.findViewById(R.id.comment_info_wrapper).setVisibility(View.GONE);
            }
            
            EditText contentTv = (EditText)commentLayout.findViewById(R.id.comment_content);
            contentTv.setText(comment);
		} else {
		    if (list.size() > currentIndex) {
		        int currentId = list.get(currentIndex);        
				
                String author = nativeQuatenixOffice.commentAuthor(currentId);
                String date = Util.convertTimeString(nativeQuatenixOffice.commentDate(currentId));
                
                if ((author == null || author.length() <= 0) && (date == null || date.length() <=0)) {
                    commentLayout.findViewById(R.id.comment_info_wrapper).setVisibility(View.GONE);
                } else {
                    TextView authorTv = (TextView)commentLayout.findViewById(R.id.comment_author);
                    authorTv.setText(author);
                    
                    TextView dateTv = (TextView)commentLayout.findViewById(R.id.comment_date);
                    dateTv.setText(date);
                }
                
                EditText contentTv = (EditText)commentLayout.findViewById(R.id.comment_content);
                contentTv.setText(nativeQuatenixOffice.commentText(currentId));
				
                // Moving is allowed only in word documents; with 3 ids, index 0 enables only next
                // and index 2 enables only prev.
                canMovePrev = currentIndex > 0 && nativeQuatenixOffice.getDocumentType() == NativeQuatenixOffice.DOCUMENT_TYPE_WORD;
                canMoveNext = currentIndex < list.size() - 1 && nativeQuatenixOffice.getDocumentType() == NativeQuatenixOffice.DOCUMENT_TYPE_WORD;
		    }
		}
		
        commentLayout.findViewById(R.id.btn_comment_prev).setEnabled(canMovePrev);
        commentLayout.findViewById(R.id.btn_comment_next).setEnabled(canMoveNext);
        // Hiding is one-way: loadComment never makes these buttons visible again, so once both
        // flags have been false, as with a single comment, they stay hidden.
        if ((!canMovePrev && !canMoveNext)) {
            commentLayout.findViewById(R.id.btn_comment_prev).setVisibility(View.GONE);
            commentLayout.findViewById(R.id.btn_comment_next).setVisibility(View.GONE);
        }
    }

    private void prev() {
        // With a list of one comment, or when already at the first comment, the view is left
        // unchanged.
        if (list.size() <= 1 || currentIndex <= 0) {
            return;
        }
        
        currentIndex--;
        loadComment();
    }
	
    private void next() {
        // Stops at the last index, so currentIndex always stays within the list.
        if (list.size() <= 1 || currentIndex >= list.size()-1) {
            return;
        }
        
        currentIndex++;
        loadComment();
    }
}
