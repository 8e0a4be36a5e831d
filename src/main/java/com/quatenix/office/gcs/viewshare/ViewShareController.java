/*
 * Runs a shared-viewing session on top of the document editor. It loads memos, markers, master
 * status and share settings from the GCS server, connects a ViewShareServerController to the live
 * share server, and inflates an overlay control panel whose buttons drive marker and pointer
 * drawing, page movement, memos, master requests, editing and download. The session is always in
 * one ViewShareMode, and changeMode is the only place the mode field is assigned; it is reached
 * from button clicks, from server events arriving in onReceiveEvent and from check-master replies.
 * Markers are kept per zero-based page in document coordinates and rebuilt as screen paths
 * whenever the page, scroll or scale changes, while memos are cached per one-based page. Both are
 * saved together when the session ends. begin(String) starts the flow, and begin(ViewShareMode)
 * lazily creates the server controller and the overlay that most other methods then use.
 */
package com.quatenix.office.gcs.viewshare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatenix.office.Logger;
import com.quatenix.office.MainActivity;
import com.quatenix.office.NativeQuatenixOffice;
import com.quatenix.office.R;
import com.quatenix.office.appevent.AppEvent;
import com.quatenix.office.appevent.AppEventEnum;
import com.quatenix.office.appevent.ViewSharingModeMoveEvent;
import com.quatenix.office.gcs.QuatenixOfficeGcsApplication;
import com.quatenix.office.gcs.cloud.LoginActivity;
import com.quatenix.office.gcs.server.FileDownloadCallback;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.gcs.server.GetMarkerResponse;
import com.quatenix.office.gcs.server.GetMemoResponse;
import com.quatenix.office.gcs.server.MasterResponse;
import com.quatenix.office.gcs.server.MultipleServerResponse;
import com.quatenix.office.gcs.server.ServerCallback;
import com.quatenix.office.gcs.server.ServerMarkerSaveInfo;
import com.quatenix.office.gcs.server.ServerResponse;
import com.quatenix.office.gcs.server.ShareUrlInfoResponse;
import com.quatenix.office.gcs.server.UserInfoResponse;
import com.quatenix.office.gcs.viewshare.server.CheckMasterResponse;
import com.quatenix.office.gcs.viewshare.server.EraseMarkerArg;
import com.quatenix.office.gcs.viewshare.server.MasterRejectChangedArg;
import com.quatenix.office.gcs.viewshare.server.RequestMasterArg;
import com.quatenix.office.gcs.viewshare.server.RequestMasterResponse;
import com.quatenix.office.gcs.viewshare.server.ServerPointer;
import com.quatenix.office.gcs.viewshare.server.ShowControlArg;
import com.quatenix.office.gcs.viewshare.server.ShowInfoArg;
import com.quatenix.office.gcs.viewshare.server.ShowPointerArg;
import com.quatenix.office.gcs.viewshare.server.ViewShareEvent;
import com.quatenix.office.gcs.viewshare.server.ViewShareEventListener;
import com.quatenix.office.gcs.viewshare.server.ViewShareServerController;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.ConfirmPopupWindow2;
import com.quatenix.office.utils.ImageCheckbox;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives live-share events through onReceiveEvent as a ViewShareEventListener and strokes drawn
 * on the overlay through onNewData as a DrawingRelativeLayout.PointerMarkerListener, and routes
 * both into the shared marker, memo and mode state below.
 */
public class ViewShareController implements ViewShareEventListener, DrawingRelativeLayout.PointerMarkerListener {

    /**
     * Request code passed to LoginActivity.startForResult in getShareURLInfo and matched again in
     * handleActivityResult, which ignores every other code.
     */
    private static final int REQUEST_LOGIN = 1012;
    private Activity activity;

    private ViewShareServerController serverController;
    /**
     * Local copy of the show state: page and anistep are this device's zero-based position,
     * written in handleAppEvent, while sync, join, master and started are copied from the server
     * status in updateShowInfo.
     */
    private ShowInfoArg viewStatus;
    /**
     * Set only when the activity is a MainActivity; the rest of the class calls it without checks,
     * so the controller needs a MainActivity host.
     */
    private NativeQuatenixOffice nativeQuatenixOffice;

    /**
     * Strokes keyed by zero-based page, each list mixing SELF entries (drawn here or loaded from
     * the server) and MASTER entries (received from the presenter), all stored as document points.
     */
    private SparseArray<List<MarkerDocInfo>> markers;
    /**
     * Set when a local stroke is added or any marker is erased, and cleared after a successful
     * save; end() uses it, with memoChanged, to decide whether to offer saving.
     */
    private boolean markerChanged;

    /**
     * Memos keyed by one-based page number, unlike markers, so getCachedMemo and updateCachedMemo
     * add one to the page index before each lookup.
     */
    private SparseArray<GetMemoResponse.MemoItem> memos;
    private boolean memoChanged;

    /**
     * Starts with download and open access disabled until the server reply in beginImpl replaces
     * it; its access type (VIEW_SHARE or WRITE_SHARE) decides server connection, user-count views
     * and the edit button.
     */
    private ShareUrlInfoResponse.ShareInfo shareInfo;
    /**
     * True only when the combined request in beginImpl reports this user as master of the share;
     * it selects the edit flow and keeps the activity open on close.
     */
    private boolean owner;
    /**
     * Set when leaving the share to edit or to open a downloaded file; it suppresses
     * activity.finish in disconnectAndCloseUI and makes end() go straight to the save prompt.
     */
    private boolean editMode = false;

    private String shareUrl;

    /**
     * Overlay panel, null until begin(ViewShareMode) inflates it and added to the editor layout
     * until disconnectAndCloseUI removes its view.
     */
    private DrawingRelativeLayout controlRoot;

    private ViewShareMode mode;

    /**
     * True once the server accepts this user's own master request with type OK; only then does a
     * rejection produce a message.
     */
    private boolean masterRequested;
    /**
     * Name from the latest master request seen by this client; processMasterChanged announces it
     * and clears it, and processRejectMaster clears it.
     */
    private String masterRequestedUserName;
    /**
     * Raised by a master-changed event and consumed by the next check-master reply, which then
     * aligns the local show-started flag with the server.
     */
    private boolean masterChanged;
    /**
     * Null for users who are not logged in, which hides the request-master button and blocks
     * requestMaster.
     */
    private String userName;

    /**
     * Popups tracked so that clearPopupWindows can dismiss the open one before a new message or
     * confirm popup is shown.
     */
    private MessagePopupWindow messagePopup = null;
    private ConfirmPopupWindow2 confirmPopup = null;

    private Point currentPageLeftTop;

    /**
     * Sets neutral defaults so changeMode and the share checks work before any server reply: not
     * owner, no pending master request, empty marker and memo caches, and download and open access
     * disabled.
     */
    public ViewShareController(Activity activity) {
        this.activity = activity;
        controlRoot = null;
        mode = null;
        shareUrl = null;
        viewStatus = new ShowInfoArg();
        if (this.activity instanceof MainActivity) {
            nativeQuatenixOffice = ((MainActivity)activity).getNativeQuatenixOffice();
        }
        markers = new SparseArray<>();
        markerChanged = false;
        memos = new SparseArray<>();
        memoChanged = false;
        shareInfo = new ShareUrlInfoResponse.ShareInfo();
        shareInfo.setAllowDownload(false);
        shareInfo.setAccessOpen(false);
        owner = false;
        masterRequested = false;
        masterChanged = false;
        currentPageLeftTop = new Point(0,0);
    }

    /**
     * Asks for user info before starting and moves on to beginImpl on both response and failure,
     * so a failed request still starts the session.
     */
    public void begin(final String shareUrl) {
        if (shareUrl == null) return;

        final GcsServer server = ((QuatenixOfficeGcsApplication) activity.getApplicationContext()).getGcsServer();

        server.getUserInfo(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                beginImpl(shareUrl);
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                beginImpl(shareUrl);
            }
        });
    }

    /**
     * Enters PARTICIPANT_STAND_BY at once so the overlay exists while waiting, then sends one
     * combined request for memos, markers, master status and share info. It shows a spinner until
     * that reply arrives and applies the result.
     */
    public void beginImpl(@NonNull final String shareUrlArg) {
        this.shareUrl = shareUrlArg;
        // The page must be read before the overlay is built so that updatePageInfoView shows the
        // editor's current page.
        this.viewStatus.page = nativeQuatenixOffice.getCurrentPageIndex();
        begin(ViewShareMode.PARTICIPANT_STAND_BY);
        updatePageInfoView();
        if (shareUrlArg == null) return;

        String msg = activity.getResources().getString(R.string.message_wait);
        final ProgressDialog wait = Util.createSimpleSpinnerProgressDialog(activity, msg);

        final GcsServer server = ((QuatenixOfficeGcsApplication) activity.getApplicationContext()).getGcsServer();
        UserInfoResponse.UserInfo cached = server.getCachedUserInfo();
        final String userId;
        if (cached != null) {
            userId = cached.getUserId();
        } else {
            // 로그인하지 않은 사용자는 현재 시각을 아이디로 사용한다.
            userId = String.valueOf(System.currentTimeMillis());
        }
        Logger.d("clientId : [%s]", userId);

        // A null name here hides the request-master button in changeMode and makes requestMaster
        // do nothing.
        userName = cached != null ? cached.getUserName() : null;

        ServerCallback<MultipleServerResponse> callback = new ServerCallback<MultipleServerResponse>() {
            @Override
            public void onResponse(@NonNull MultipleServerResponse result) {
                MasterResponse masterRes = result.get(MasterResponse.class);
                GetMemoResponse memoRes = result.get(GetMemoResponse.class);
                GetMarkerResponse markerRes = result.get(GetMarkerResponse.class);
                ShareUrlInfoResponse shareInfoRes = result.get(ShareUrlInfoResponse.class);
                // Owner status needs all three: a present response, success, and data true; any
                // other reply leaves owner false.
                if (masterRes != null && masterRes.success && masterRes.data) {
                    owner = true;
                }
                if (memoRes != null && memoRes.getData() != null) {
                    GetMemoResponse.MemoData memoData = memoRes.getData();
                    List<GetMemoResponse.MemoItem> memoItems = memoData.getMemos();
                    if (memoItems != null) {
                        for (GetMemoResponse.MemoItem item : memoItems) {
                            // Each memo is keyed by its own page field, which getCachedMemo reads
                            // back as zero-based index plus one.
                            memos.put(item.getPage(), item);
                        }
                    }
                }

                if (shareInfoRes!=null && shareInfoRes.success&& shareInfoRes.data!=null) {
                    shareInfo = shareInfoRes.data;
                }

                // Every client starts as a non-master; the real role comes from the checkMaster
                // reply handled in processCheckMasterResponse.
                serverController.setMaster(false);

                // Only VIEW_SHARE and WRITE_SHARE join the live show; any other access type
                // disconnects, and changeMode then leaves the user counts and start button hidden.
                boolean connectServer = "VIEW_SHARE".equals(shareInfo.getAccessType()) || "WRITE_SHARE".equals(shareInfo.getAccessType());

                if (connectServer) {
                    serverController.joinShow(userId, shareUrlArg);
                } else {
                    serverController.disconnect();
                }
                // Runs again so changeMode rebuilds button visibility from the share info just
                // received, for example the download and edit buttons.
                begin(ViewShareMode.PARTICIPANT_STAND_BY);

                // setMarkerInfo only refills the map; strokes reach the screen when
                // updateMarkerView next runs.
                if (markerRes != null && markerRes.success && markerRes.data != null) {
                    setMarkerInfo(markerRes.data);
                }
                wait.dismiss();
                if (connectServer) {
                    // The reply arrives later as CHECK_MASTER_RESPONSE and sets the final
                    // presenter or participant mode.
                    serverController.checkMaster();
                }
            }

        };
        server.getMemoMarkerMaster(shareUrlArg, callback);
        wait.show();
    }

    /**
     * Replaces the marker cache with the server copy, turning one-based page numbers into
     * zero-based keys and skipping pages below 1. Each loaded stroke is SELF, and strokes with an
     * unparsable color are dropped. For example, server page 3 holding two strokes fills
     * markers.get(2) with two entries.
     */
    private void setMarkerInfo(ServerMarkerSaveInfo newMarkerInfo) {
        markers.clear();
        MarkerType type = MarkerType.SELF;
        for (ServerMarkerSaveInfo.ServerMarkerPageInfo pageInfo : newMarkerInfo.markers) {
            int page = pageInfo.page - 1;
            if (page < 0) continue;

            List<MarkerDocInfo> curr = markers.get(page);
            if (curr == null) {
                curr = new ArrayList<>();
                markers.put(page, curr);
            }

            for (ServerMarkerSaveInfo.ServerMarkerItem item : pageInfo.marker) {
                Util.ColorParseResult result = Util.parseColor(item.color);
                if (result.success) {
                    MarkerDocInfo docInfo = new MarkerDocInfo();
                    docInfo.markerType = type;
                    docInfo.color = result.color;
                    docInfo.docPoints = item.points.toArray(new Point[item.points.size()]);
                    curr.add(docInfo);
                }
            }
        }
    }

    /**
     * Removes MASTER strokes from every page, keeping each page's list object and filling it again
     * with only its SELF entries.
     */
    private void clearMasterMarker() {
        int size = markers.size();
        for (int i = 0; i < size; ++i) {
            List<MarkerDocInfo> curr = markers.valueAt(i);
            int page = markers.keyAt(i);
            List<MarkerDocInfo> newInfo = new ArrayList<>();
            for (MarkerDocInfo info : curr) {
                if (info.markerType == MarkerType.SELF) {
                    newInfo.add(info);
                }
            }
            curr.clear();
            curr.addAll(newInfo);
        }
    }

    /**
     * Creates and connects the server controller once, and inflates and wires the overlay only
     * when R.id.view_share_control is not already in the activity; later calls skip both steps and
     * only change the mode.
     */
    public void begin(ViewShareMode mode) {
        DrawingRelativeLayout control = activity.findViewById(R.id.view_share_control);
        if (serverController == null) {
            GcsServer server = ((QuatenixOfficeGcsApplication) activity.getApplicationContext()).getGcsServer();
            serverController = new ViewShareServerController(server);
            serverController.setListener(this, activity);
            String url = GcsServer.getViewShareServerUrl(activity);

            serverController.connect(url, GcsServer.getServerNamespace(activity));
        }

        if (control == null) {
            RelativeLayout parent = activity.findViewById(R.id.editor);
            LayoutInflater inflater = ((AppCompatActivity)activity).getLayoutInflater();
            control = (DrawingRelativeLayout)inflater.inflate(R.layout.view_share_control, parent, false);

            final ImageCheckbox marker = control.findViewById(R.id.view_share_button_marker);
            final ImageCheckbox pointer = control.findViewById(R.id.view_share_button_pointer);
            marker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marker and pointer are mutually exclusive: turning one on switches the other
                    // off, while turning the marker off leaves the pointer as it was. For example,
                    // pointer on plus a marker tap gives marker on and pointer off.
                    boolean enableMarker = !controlRoot.isEnableControlMarker();
                    boolean enablePointer = enableMarker ? false : controlRoot.isEnableControlPointer();

                    controlRoot.setEnableControlPointer(enablePointer);
                    // Pointer drawing follows pointer control here, and the color selector is
                    // closed because its target tool may have changed.
                    controlRoot.setEnableDrawPointer(enablePointer);
                    controlRoot.setEnableControlMarker(enableMarker);
                    marker.setChecked(enableMarker);
                    pointer.setChecked(enablePointer);
                    hideColorSelector();
                    updateMarkerView();
                }
            });
            pointer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean enablePointer = !controlRoot.isEnableControlPointer();
                    boolean enableMarker = enablePointer ? false : controlRoot.isEnableControlMarker();
                    controlRoot.setEnableControlPointer(enablePointer);
                    controlRoot.setEnableDrawPointer(enablePointer);
                    controlRoot.setEnableControlMarker(enableMarker);
                    marker.setChecked(enableMarker);
                    pointer.setChecked(enablePointer);
                    hideColorSelector();
                    updateMarkerView();
                }
            });

            View eraser = control.findViewById(R.id.view_share_button_erase);
            eraser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this user's SELF strokes on the current page; a master also
                    // broadcasts the erase, so participants drop their MASTER copies in
                    // eraseMarker(EraseMarkerArg).
                    eraseMarker(viewStatus.page, MarkerType.SELF);
                    if (serverController.isMaster()) {
                        serverController.eraseMarker(viewStatus.page, viewStatus.anistep);
                    }
                }
            });

            View.OnLongClickListener colorSelectorListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 선택된 버튼에서만 색상 선택기를 토글한다.
                    ImageCheckbox checkbox = (ImageCheckbox)v;
                    if (checkbox.isChecked()) {
                        ViewGroup colorSelector = controlRoot.findViewById(R.id.view_share_color_selector);
                        if (colorSelector.getVisibility() == View.VISIBLE) {
                            hideColorSelector();
                        } else {
                            // Offsets from resources shift the selector left of the button's right
                            // edge and below its bottom edge.
                            int leftOffset = v.getContext().getResources().getDimensionPixelSize(R.dimen.view_share_color_selector_left_offset);
                            int bottomOffset = v.getContext().getResources().getDimensionPixelSize(R.dimen.view_share_color_selector_bottom_offset);

                            boolean marker = (v.getId() == R.id.view_share_button_marker);
                            int[] position = new int[2];
                            v.getLocationOnScreen(position);
                            int vLeft = position[0];
                            int vRight = vLeft + v.getWidth();
                            int vTop = position[1];
                            int vBottom = vTop + v.getHeight();
                            // Button and overlay positions are both taken in screen coordinates,
                            // so their difference gives the button's place inside the overlay.
                            controlRoot.getLocationOnScreen(position);
                            int rLeft = position[0];
                            int rTop = position[1];
                            int rBottom = rTop + controlRoot.getHeight();

                            // 버튼 오른쪽/아래를 기준으로 색상 선택기 위치를 정한다.
                            int leftMargin = vRight - rLeft - controlRoot.getPaddingLeft() - leftOffset;
                            // Margins are measured from the overlay's padded left and bottom
                            // edges. For example, a button right edge at 300, overlay left 0,
                            // padding 10 and offset 20 give leftMargin 270; overlay bottom 1000,
                            // button bottom 900, padding 10 and offset 5 give bottomMargin 85.
                            int bottomMargin = rBottom - vBottom - controlRoot.getPaddingBottom() - bottomOffset;
                            showColorSelector(marker, leftMargin, bottomMargin);
                        }
                    }
                    return true;
                }
            };
            // One listener serves both tool buttons: it tells them apart by view id and acts only
            // when the pressed button is checked, toggling the selector.
            marker.setOnLongClickListener(colorSelectorListener);
            pointer.setOnLongClickListener(colorSelectorListener);

            ((MainActivity) activity).getNativeQuatenixOffice();

            // 이전/다음 처리
            View nextBtn = control.findViewById(R.id.view_share_button_next);

            // Prev and next go through movePage; changeMode disables both buttons while a
            // participant follows the presenter.
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    movePage(true);
                }
            });

            View prevBtn = control.findViewById(R.id.view_share_button_prev);
            prevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    movePage(false);
                }
            });

            // The overlay fills the editor layout; the listeners above read the controlRoot field
            // at click time, so assigning it here, after wiring them, is enough.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parent.addView(control, params);
            controlRoot = control;
            // Strokes finished on the overlay now arrive in onNewData.
            controlRoot.setPointerMarkerListener(this);


            // Debug builds add buttons whose tag is a ViewShareMode name that forces that mode,
            // and a join button that joins with the typed client id and share URL.
            if (ConfigUtil.isDebug()) {

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.view_share_button_join) {
                            String clientId = ((EditText)controlRoot.findViewById(R.id.input_client_id)).getText().toString();
                            String shareUrl = ((EditText)controlRoot.findViewById(R.id.input_share_url)).getText().toString();
                            serverController.joinShow(clientId, shareUrl);
                        } else {
                            ViewShareMode mode = ViewShareMode.valueOf((String) v.getTag());
                            if (mode != null) changeMode(mode);
                        }
                    }
                };

                int[] ids = {
                        R.id.view_share_button_participant_stand_by,
                        R.id.view_share_button_participant_on,
                        R.id.view_share_button_presenter_stand_by,
                        R.id.view_share_button_presenter_on,
                        R.id.view_share_button_join
                };

                for (int id : ids) {
                    controlRoot.findViewById(id).setOnClickListener(listener);
                }

                if (shareUrl != null) {
                    TextView shareUrlView = (TextView)controlRoot.findViewById(R.id.input_share_url);
                    shareUrlView.setText(shareUrl);
                }
            }

            // The total-user count gets only a right border so it reads as separated from the
            // participant count beside it.
            View v = controlRoot.findViewById(R.id.view_share_total_user);
            BorderDrawable d  = new BorderDrawable();
            d.setColor(Color.TRANSPARENT);
            int color = controlRoot.getContext().getResources().getColor(R.color.view_share_panel_sep);
            int width = controlRoot.getContext().getResources().getDimensionPixelSize(R.dimen.view_share_sep_width);
            int padding = controlRoot.getContext().getResources().getDimensionPixelSize(R.dimen.view_share_sep_padding);
            d.setRightBorder(width, color);
            d.setPadding(padding,padding);
            Util.setBackground(v, d);

            initColorSelector();

            MainActivity a = (MainActivity) activity;
            // The memo background and icon are chosen once here from isUsingSlideNote; showMemo
            // and hideMemo set the icon again later from the current state.
            boolean useSlideNote = isUsingSlideNote();
            int colorId = useSlideNote ? R.color.view_share_memo_bg_note : R.color.view_share_memo_bg_memo;
            int memoIconRes = useSlideNote ? R.drawable.funtionbar_slidenote : R.drawable.funtionbar_memo;

            controlRoot.findViewById(R.id.view_share_button_start).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            transitionToNextViewShareMode();
                        }
                    }
            );


            // The memo button toggles between showMemo and hideMemo according to the panel's
            // visibility.
            ImageView memoButton = controlRoot.findViewById(R.id.view_share_button_memo);
            memoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMemo();
                }
            });
            memoButton.setImageResource(memoIconRes);



            controlRoot.findViewById(R.id.view_share_memo_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMemo();
                }
            });

            controlRoot.findViewById(R.id.view_share_button_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        editMode = false;
                        MainActivity a = (MainActivity) activity;
                        a.finishViewSharingMode(false);
                    }
                }
            });

            // Edit first confirms the share is still valid on the server before leaving view
            // sharing or asking for login.
            controlRoot.findViewById(R.id.view_share_button_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        MainActivity a = (MainActivity) activity;

                        getShareURLInfo();
                    }
                }
            });

            controlRoot.findViewById(R.id.view_share_button_request_master).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestMaster();
                }
            });

            controlRoot.findViewById(R.id.view_share_button_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadFile();
                }
            });

            // Colors whichever text view, note or memo, is current at inflation time.
            getCurrentMemoNoteView().setBackgroundResource(colorId);

            // 멀티터치는 무시한다.
            Util.disableMultiTouchViews(controlRoot);

            // Setting a click listener makes the note view clickable, so touches on it are
            // consumed instead of reaching the editor, and ScrollingMovementMethod lets long notes
            // scroll.
            TextView noteView = controlRoot.findViewById(R.id.view_share_note_contents);
            noteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            noteView.setMovementMethod(new ScrollingMovementMethod());
        }

        // Every call ends here, so a repeat call with an existing overlay only switches the mode.
        changeMode(mode);
    }

    /**
     * Applies a mode in a fixed order: sync state, tool flags, hiding every overlay view,
     * re-showing the views the mode and share allow, then button label, markers, page buttons,
     * editor tapping and separators. Returns without effect before the activity or overlay exists.
     */
    public void changeMode(ViewShareMode mode) {
        if (activity == null) return;
        if (controlRoot == null) return;

        // Server sync changes only on a real mode change and only when it differs from the server
        // controller's state; for example PARTICIPANT_STAND_BY to PARTICIPANT_ON sends
        // syncShow(true), and PRESENTER_ON to PRESENTER_ON sends nothing.
        if (mode != this.mode) {
            boolean syncOn = mode == ViewShareMode.PRESENTER_ON || mode == ViewShareMode.PARTICIPANT_ON;
            if (syncOn != serverController.isSync()) {
                serverController.syncShow(syncOn);
            }
        }
        this.mode = mode;

        // A presenter's tool flags come back from the checkbox states; participants can neither
        // draw pointers nor draw markers, but received pointers are still drawn.
        if (mode == ViewShareMode.PRESENTER_ON) {
            viewStatus.started  = true;
            ImageCheckbox marker = controlRoot.findViewById(R.id.view_share_button_marker);
            ImageCheckbox pointer = controlRoot.findViewById(R.id.view_share_button_pointer);
            controlRoot.setEnableControlMarker(marker.isChecked());
            controlRoot.setEnableControlPointer(pointer.isChecked());
        } else if (mode == ViewShareMode.PRESENTER_STAND_BY) {
            viewStatus.started = false;
        }  else if (mode == ViewShareMode.PARTICIPANT_STAND_BY || mode == ViewShareMode.PARTICIPANT_ON) {
            controlRoot.setEnableControlPointer(false);
            controlRoot.setEnableDrawPointer(true);
            controlRoot.setEnableControlMarker(false);
        }

        // Hides the whole overlay tree, so any view not re-shown below stays GONE, including the
        // memo panel and the color selector.
        setVisibility(controlRoot, View.GONE);




        // The recursive hide also hid the root, which must be visible again before the showView
        // calls below take effect.
        controlRoot.setVisibility(View.VISIBLE);


        showView(R.id.view_share_button_memo, R.id.view_share_button_close);
        // User counts and the start button appear only for shares that joined the live server.
        boolean connectServer = "VIEW_SHARE".equals(shareInfo.getAccessType()) || "WRITE_SHARE".equals(shareInfo.getAccessType());
        if (connectServer) {
            showView(R.id.view_share_total_user, R.id.view_share_participants, R.id.view_share_button_start);
        }



        // In debug builds the button for the current mode gets alpha 0.7 and the others 0.3.
        if (ConfigUtil.isDebug()) {
            int[] ids = {
                    R.id.view_share_button_participant_stand_by,
                    R.id.view_share_button_participant_on,
                    R.id.view_share_button_presenter_stand_by,
                    R.id.view_share_button_presenter_on
            };

            View debugRoot = controlRoot.findViewById(R.id.view_share_debug);
            setVisibility(debugRoot, View.VISIBLE);

            for (int id : ids) {
                View view = controlRoot.findViewById(id);
                String tag = (String) view.getTag();
                if (tag == null) continue;
                boolean cur = ViewShareMode.valueOf(tag) == mode;
                float alpha = cur ? 0.7f : 0.3f;
                controlRoot.findViewById(id).setAlpha(alpha);
            }
        }

        // The action label and markers are refreshed after the reset so they match the new mode.
        updateActionButtonView();
        updateMarkerView();




        // Each mode re-shows its own button set; PARTICIPANT_ON turns off page movement because
        // that position follows the presenter, and offers request-master only to logged-in users
        // while a show is running.
        boolean enablePageMovement = true;
        boolean allowEdit = "WRITE_SHARE".equals(shareInfo.getAccessType());
        if (this.mode == ViewShareMode.PARTICIPANT_STAND_BY) {
            showView(
                    R.id.view_share_button_erase,
                    R.id.view_share_button_marker,
                    R.id.view_share_button_prev,
                    R.id.view_share_button_next,
                    R.id.view_share_page_num
            );
            if (shareInfo.getAllowDownload()) {
                showView(R.id.view_share_button_download);
            }
            if (allowEdit) {
                showView(R.id.view_share_button_edit);
            }

        } else if (this.mode == ViewShareMode.PARTICIPANT_ON) {
            showView(
                    R.id.view_share_button_start,
                    R.id.view_share_button_prev,
                    R.id.view_share_button_next,
                    R.id.view_share_page_num
            );

            if (userName != null && serverController.isStarted()) {
                showView(R.id.view_share_button_request_master);
            }

            if (shareInfo.getAllowDownload()) {
                showView(R.id.view_share_button_download);
            }

            enablePageMovement = false;
        } else if (this.mode == ViewShareMode.PRESENTER_STAND_BY) {
            showView(
                    R.id.view_share_button_erase,
                    R.id.view_share_button_marker,
                    R.id.view_share_button_prev,
                    R.id.view_share_button_next,
                    R.id.view_share_page_num
            );
            if (allowEdit) {
                showView(R.id.view_share_button_edit);
            }
        } else if (this.mode == ViewShareMode.PRESENTER_ON) {
            showView(
                    R.id.view_share_button_pointer,
                    R.id.view_share_button_erase,
                    R.id.view_share_button_marker,
                    R.id.view_share_button_prev,
                    R.id.view_share_button_next,
                    R.id.view_share_page_num
            );
        }


        controlRoot.findViewById(R.id.view_share_button_prev).setEnabled(enablePageMovement);
        controlRoot.findViewById(R.id.view_share_button_next).setEnabled(enablePageMovement);

        // Single taps on the editor are turned off only while following a presenter.
        boolean enableEditorSingleTap = this.mode != ViewShareMode.PARTICIPANT_ON;
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.setEnableEditorSingleTap(enableEditorSingleTap);

        // 구분선 처리
        updateSeperator(R.id.view_share_functionbar_container);
        // Separators are set last because they depend on which children the showView calls left
        // visible.
        updateSeperator(R.id.view_share_toolbar_container);

    }

    /**
     * Recurses into children before setting the node itself; a null root changes nothing.
     */
    private void setVisibility(View root, int visibility) {
        if (root instanceof ViewGroup) {
            ViewGroup curr = (ViewGroup)root;
            int size = curr.getChildCount();

            for (int i = 0; i < size; i++) {
                View child = curr.getChildAt(i);
                setVisibility(child, visibility);
            }
        }

        if (root != null) root.setVisibility(visibility);
    }

    /**
     * Shows each id found in the overlay, then walks up its parents making them visible, since the
     * recursive hide in changeMode hid the containers too. It stops at the first ancestor already
     * visible or at a CardView. Ids not found are skipped.
     */
    private void showView(int... viewIds) {
        for (int id : viewIds) {
            View view = controlRoot.findViewById(id);

            if (view != null) {
                view.setVisibility(View.VISIBLE);

                // 보이지 않는 상위 뷰들도 차례로 보이게 한다.
                View curr = view;
                while (true) {
                    ViewGroup parent = (ViewGroup) curr.getParent();
                    if (parent.getVisibility() == View.VISIBLE) break;

                    parent.setVisibility(View.VISIBLE);

                    // parent가 cardview즉 마지막 root viewgroup에 도달했다면?
                    if (parent instanceof CardView) break;

                    curr = parent;
                }
            }
        }
    }

    /**
     * Gives every visible child except the first a top border, so separators appear only between
     * visible buttons. For example, children A (gone), B and C leave B without a border and give C
     * a top border.
     */
    private void updateSeperator(int containerId) {
        View root = controlRoot.findViewById(containerId);
        if (root instanceof LinearLayout) {
            LinearLayout container = (LinearLayout)root;
            boolean first = true;
            int size = container.getChildCount();

            for (int i = 0; i < size; ++i) {
                View child = container.getChildAt(i);

                if (child.getVisibility() != View.VISIBLE) continue;

                if (first) {
                    Util.setBackground(child, null);
                    first = false;
                } else {
                    BorderDrawable d  = new BorderDrawable();
                    d.setColor(Color.TRANSPARENT);
                    int color = container.getContext().getResources().getColor(R.color.view_share_panel_sep);
                    int width = container.getContext().getResources().getDimensionPixelSize(R.dimen.view_share_sep_width);
                    d.setTopBorder(width, color);
                    Util.setBackground(child, d);
                }
            }
        }
    }

    /**
     * Each swatch's tag holds a color string for Color.parseColor; a tag that fails to parse makes
     * its click do nothing.
     */
    private void initColorSelector() {
        View.OnClickListener colorListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean success = false;
                int color = 0;

                try {
                    String tag = (String) v.getTag();
                    color = Color.parseColor(tag);
                    success = true;
                } catch (Exception e) {

                }
                if (success) {
                    colorSelected(color);
                }
            }
        };

        ViewGroup colorSelectorContainer = (ViewGroup)controlRoot.findViewById(R.id.view_share_color_selector_container);
        int size = colorSelectorContainer.getChildCount();

        for (int i = 0; i < size; ++i) {
            View child = colorSelectorContainer.getChildAt(i);
            child.setOnClickListener(colorListener);
        }
    }

    /**
     * Applies the color to the marker when marker control is on, otherwise to the pointer when
     * pointer control is on; with neither active it only hides the selector.
     */
    private void colorSelected(int color) {
        hideColorSelector();
        if (controlRoot.isEnableControlMarker()) {
            controlRoot.setMarkerColor(color);
        } else if (controlRoot.isEnableControlPointer()) {
            controlRoot.setPointerColor(color);
        }
        controlRoot.invalidate();
    }

    /**
     * Rebuilds every swatch's background on each opening. The swatch equal to the current tool
     * color gets a white frame, made by layering a white fill under the inset color. The others
     * get borders on top and bottom, with left only on the first swatch and right only on the
     * last, so neighbours don't double a shared edge. The selector is then placed by the given
     * RelativeLayout margins.
     */
    private void showColorSelector(boolean marker, int leftMargin, int bottomMargin) {
        ViewGroup colorSelectorContainer = (ViewGroup)controlRoot.findViewById(R.id.view_share_color_selector_container);

        int selectedColor = marker ? controlRoot.getMarkerColor() : controlRoot.getPointerColor();
        int selectedBorderWidth = controlRoot.getContext().getResources().getDimensionPixelSize(R.dimen.view_share_color_button_selected_border);
        int borderWidth = controlRoot.getContext().getResources().getDimensionPixelSize(R.dimen.view_share_color_button_border);

        int size = colorSelectorContainer.getChildCount();

        for (int i = 0; i < size; ++i) {
            View child = colorSelectorContainer.getChildAt(i);

            int color = Color.parseColor((String)child.getTag());
            boolean selected = color == selectedColor;
            Drawable d = new ColorDrawable(color);
            if (selected) {
                Drawable white = new ColorDrawable(Color.WHITE);
                InsetDrawable inset = new InsetDrawable(d, selectedBorderWidth);
                LayerDrawable ld = new LayerDrawable(new Drawable[]{white, inset});
                d = ld;
            } else {
                int left = (i == 0 ? borderWidth : 0);
                int right = (i == size - 1 ? borderWidth : 0);
                int top = borderWidth;
                int bottom = borderWidth;
                InsetDrawable inset = new InsetDrawable(d, left,top,right,bottom);
                d = inset;
            }
            Util.setBackground(child, d);
            child.setVisibility(View.VISIBLE);
        }
        colorSelectorContainer.setVisibility(View.VISIBLE);

        ViewGroup colorSelectorRoot = (ViewGroup)colorSelectorContainer.getParent();
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) colorSelectorRoot.getLayoutParams();
        params.leftMargin = leftMargin;
        params.bottomMargin = bottomMargin;
        colorSelectorRoot.setLayoutParams(params);

        ((ViewGroup)colorSelectorContainer.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Returns quietly when the overlay or selector isn't there yet, so tool clicks can call it at
     * any time.
     */
    private void hideColorSelector() {
        if (controlRoot == null) return;

        ViewGroup colorSelector = controlRoot.findViewById(R.id.view_share_color_selector);
        if (colorSelector == null) return;

        colorSelector.setVisibility(View.GONE);
    }

    /**
     * Slide notes replace per-page memos only for the master of a started show on a slide
     * document; while that holds, getCachedMemo returns an empty string and updateCachedMemo does
     * nothing.
     */
    private boolean isUsingSlideNote() {
        boolean slide = nativeQuatenixOffice.getDocumentType() == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE;
        return slide && serverController != null && serverController.isMaster() && serverController.isStarted();
    }

    /**
     * Fills the panel with the slide note or the cached memo for viewStatus.page, shows only the
     * matching text view, and switches the memo button to its active icon.
     */
    private void showMemo() {
        if (controlRoot != null) {
            boolean useSlideNote = isUsingSlideNote();
            String memo = useSlideNote ? nativeQuatenixOffice.getSlideNoteText(viewStatus.page)
                                        : getCachedMemo(viewStatus.page);

            View noteContainer = controlRoot.findViewById( R.id.view_share_memo);

            int displayId = useSlideNote ? R.id.view_share_note_contents : R.id.view_share_memo_contents;
            int hideId    = useSlideNote ? R.id.view_share_memo_contents : R.id.view_share_note_contents;

            TextView memoContents = noteContainer.findViewById(displayId);

            memoContents.setText(memo);
            memoContents.setFocusable(true);
            setVisibility(noteContainer, View.VISIBLE);
            noteContainer.findViewById(hideId).setVisibility(View.GONE);

            ImageView memoButton = controlRoot.findViewById(R.id.view_share_button_memo);
            memoButton.setImageResource(useSlideNote ? R.drawable.funtionbar_slidenote_on : R.drawable.funtionbar_memo_on);
        }
    }

    /**
     * Returns the text view showShowMemo would use under the current isUsingSlideNote state, which
     * is also where edited text is read back from.
     */
    private TextView getCurrentMemoNoteView() {
        boolean useSlideNote = isUsingSlideNote();
        int displayId = useSlideNote ? R.id.view_share_note_contents : R.id.view_share_memo_contents;
        View noteContainer = controlRoot.findViewById( R.id.view_share_memo);
        TextView memoContents = noteContainer.findViewById(displayId);
        return memoContents;
    }

    /**
     * Writes the panel text into the memo cache before hiding it, then restores the idle icon and
     * closes the soft keyboard.
     */
    private void hideMemo() {
        if (controlRoot != null) {
            View noteContainer = controlRoot.findViewById(R.id.view_share_memo);
            TextView memoContents = getCurrentMemoNoteView();
            String editedMemo = memoContents.getText().toString();
            updateCachedMemo(viewStatus.page, editedMemo);

            setVisibility(noteContainer, View.GONE);
            ImageView memoButton = controlRoot.findViewById(R.id.view_share_button_memo);

            boolean useSlideNote = isUsingSlideNote();
            memoButton.setImageResource(useSlideNote? R.drawable.funtionbar_slidenote : R.drawable.funtionbar_memo);
            InputMethodManager imm = (InputMethodManager)controlRoot.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(controlRoot.getWindowToken(),0);
            }
        }
    }

    private void updateCurrentPageCachedMemo() {
        updatePageCachedMemo(viewStatus.page);
    }

    /**
     * Saves only while the panel is open; once closed, hideMemo has already stored the text.
     * Callers pass the page being left, before the panel is refilled for the next page.
     */
    private void updatePageCachedMemo(int zeroBasedPageIndex) {
        // 메모창이 열려 있으면 입력된 내용을 해당 페이지의 메모로 cache처리한다.
        if (isMemoShowing()) {
            TextView memoContents = getCurrentMemoNoteView();
            String editedMemo = memoContents.getText().toString();
            updateCachedMemo(zeroBasedPageIndex, editedMemo);
        }
    }

    private boolean isMemoShowing() {
        boolean open = false;
        if (controlRoot != null) {
            View noteContainer = controlRoot.findViewById( R.id.view_share_memo);
            open = noteContainer != null && noteContainer.getVisibility() == View.VISIBLE;
        }
        return open;
    }

    private void toggleMemo() {
        if (isMemoShowing()) {
            hideMemo();
        } else {
            showMemo();
        }
    }

    /**
     * Advances the start button's state machine after confirmation. A master in stand-by moves to
     * the first page, starts the show and enters PRESENTER_ON; a master in PRESENTER_ON finishes
     * it and returns to stand-by. A participant in stand-by joins only while a show is running;
     * one in PARTICIPANT_ON leaves.
     */
    private void transitionToNextViewShareMode() {
        if (serverController.isMaster()) {
            if (mode == ViewShareMode.PRESENTER_STAND_BY) {
                showConfirmPopup(
                        R.string.announced_the_start,
                        R.string.switch_to_a_presentation_view_mode, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 첫 페이지로 이동한 뒤 발표를 시작한다.
                                nativeQuatenixOffice.viewSharingModeMove(0,0);
                                serverController.startShow();
                                changeMode(ViewShareMode.PRESENTER_ON);
                                dialog.dismiss();
                            }
                        });
            } else if (mode == ViewShareMode.PRESENTER_ON) {
                // This popup is created directly rather than kept in confirmPopup, so
                // clearPopupWindows does not dismiss it.
                ConfirmPopupWindow2 win = new ConfirmPopupWindow2(activity, false);
                win.setTitle(R.string.switched_to_single_view);
                win.setApplyButtonClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        serverController.finishShow();
                        changeMode(ViewShareMode.PRESENTER_STAND_BY);
                        dialog.dismiss();
                    }
                });
                win.show();
            }
        } else {
            if (mode == ViewShareMode.PARTICIPANT_STAND_BY) {
                // 발표가 시작된 경우에만 동작함.
                if (serverController.isStarted()) {
                    showConfirmPopup(
                            R.string.announced_the_start, R.string.msg_join_presentation, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    serverController.syncShow(true);
                                    changeMode(ViewShareMode.PARTICIPANT_ON);
                                    dialog.dismiss();
                                }
                            });
                }
            } else if (mode == ViewShareMode.PARTICIPANT_ON) {

                showConfirmPopup(
                        R.string.presented_themselves, R.string.msg_leave_presentation, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                serverController.syncShow(false);
                                changeMode(ViewShareMode.PARTICIPANT_STAND_BY);
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    private void showConfirmPopup(int title, int message, DialogInterface.OnClickListener okListener) {
        showConfirmPopup(title, message, okListener, null);
    }

    /**
     * Resolves both string resources, then hands off to the String version; the cancel listener
     * may be null.
     */
    private void showConfirmPopup(int titleRes, int messageRes, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        String title = activity.getResources().getString(titleRes);
        String msg = activity.getResources().getString(messageRes);
        showConfirmPopup(title, msg, okListener, cancelListener);
    }

    /**
     * Dismisses any tracked popup first, then shows a confirm popup whose apply button runs
     * okListener; a cancel listener is attached only when given.
     */
    private void showConfirmPopup(String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        clearPopupWindows();

        confirmPopup = new ConfirmPopupWindow2(activity, false);
        confirmPopup.setTitle(title);
        confirmPopup.setMessage(message);
        confirmPopup.setApplyButtonClickListener(okListener);
        if (cancelListener != null) {
            confirmPopup.setCancelButtonClickListener(cancelListener);
        }
        confirmPopup.show();
    }

    private void showMessagePopup(int titleID, int msgID) {
        showMessagePopup(titleID, msgID, null);
    }

    private void showMessagePopup(int titleRes, int messageRes, PopupWindow.OnDismissListener dismissListener) {
        String message = activity.getString(messageRes);
        showMessagePopup(titleRes, message, dismissListener);
    }

    /**
     * Dismisses any tracked popup first; the dismiss listener, when given, runs when this message
     * closes.
     */
    private void showMessagePopup(int titleRes, String message, PopupWindow.OnDismissListener dismissListener) {
        clearPopupWindows();
        messagePopup = new MessagePopupWindow(activity);
        messagePopup.setTitle(titleRes);
        messagePopup.setMessage(message);
        if (dismissListener != null) {
            messagePopup.setOnDismissListener(dismissListener);
        }

        messagePopup.show();
    }

    private void clearPopupWindows() {
        if (messagePopup != null) {
            messagePopup.dismiss();
            messagePopup = null;
        }
        if (confirmPopup != null) {
            confirmPopup.dismiss();
            confirmPopup = null;
        }
    }

    /**
     * Picks the start button's label and background from role, mode and started flags. For
     * example, a participant in stand-by before the show starts gets the preparation label on red,
     * and after it starts gets the join label on green. When no case matches, both stay 0 and the
     * button keeps its previous text and background.
     */
    private void updateActionButtonView() {
        int msg = 0, bg = 0;
        if (serverController.isMaster()) {
            if (mode == ViewShareMode.PRESENTER_STAND_BY) {
                if (serverController.isStarted()) {
                    msg = R.string.join_announced;
                    bg = R.drawable.view_share_bg_green;
                } else if (!viewStatus.started) {
                     msg = R.string.begin_announced;
                     bg = R.drawable.view_share_bg_green;
                }
            } else if (mode == ViewShareMode.PRESENTER_ON) {
                if (viewStatus.started) {
                    msg = R.string.announced_to_quit;
                    bg = R.drawable.view_share_bg_red;
                }
            }
        } else {
            if (mode == ViewShareMode.PARTICIPANT_STAND_BY) {
                if (viewStatus.started) {
                    msg = R.string.join_announced;
                    bg = R.drawable.view_share_bg_green;
                } else {
                    msg = R.string.preparation_of_presentation;
                    bg = R.drawable.view_share_bg_red;
                }
            } else if (mode == ViewShareMode.PARTICIPANT_ON) {
                msg = R.string.presented_themselves;
                bg = R.drawable.view_share_bg_red;
            }
        }

        TextView button = controlRoot.findViewById(R.id.view_share_button_start);
        if (msg!=0) button.setText(msg);
        if (bg!=0) button.setBackgroundResource(bg);
    }

    /**
     * forceClose skips every prompt. Otherwise an active presenter or participant is first stepped
     * out of the show through transitionToNextViewShareMode, and end returns, so closing takes a
     * second call. After that, edit mode asks to save only when something changed, and a normal
     * close first confirms finishing and then asks to save if needed.
     */
    public void end(final Runnable finishCallback, boolean forceClose) {
        if (forceClose) {
            disconnectAndCloseUI(finishCallback);
            return;
        }

        if (serverController != null) {
            // master가 발표 중이면 발표 종료로 전환한다.
            if (serverController.isMaster() && mode == ViewShareMode.PRESENTER_ON) {
                transitionToNextViewShareMode();
                updateActionButtonView();
                return ;
            }
            if (!serverController.isMaster() && mode == ViewShareMode.PARTICIPANT_ON) {
                // 참가자중에서 발표 참가중이면 발표 종료문구로 바꾸고
                transitionToNextViewShareMode();
                updateActionButtonView();
                return ;
            }
        }

        final DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One listener serves both buttons: positive saves before closing, negative closes
                // without saving.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    saveMarkerMemoToServer(finishCallback);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    disconnectAndCloseUI(finishCallback);
                }
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!markerChanged && !memoChanged) {
                    disconnectAndCloseUI(finishCallback);
                } else {
                    showConfirmPopup(R.string.information, R.string.markers_and_notes_save,
                            saveListener, saveListener);
                }
            }
        };

        if (editMode) {
            if (!markerChanged && !memoChanged) {
                disconnectAndCloseUI(finishCallback);
            } else  {
                showConfirmPopup(R.string.information, R.string.markers_and_notes_save,
                        saveListener, saveListener);
            }
        } else {
            showConfirmPopup(R.string.information, R.string.msg_finish_presentation, closeListener);
        }
    }
    /**
     * Without login, opens LoginActivity and leaves the session open. Otherwise it sends every
     * cached memo and only the SELF strokes, with one-based pages and RRGGBB colors, and closes
     * when the reply arrives. For example, markers {0: [SELF, MASTER], 2: [MASTER]} become page 1
     * with one stroke and page 3 with none, so count is 2.
     */
    private void saveMarkerMemoToServer( final Runnable finishCallback) {
        final GcsServer server = ((QuatenixOfficeGcsApplication) activity.getApplicationContext()).getGcsServer();
        if (!server.isLogined()) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        } else {
            ServerCallback<MultipleServerResponse> callback = new ServerCallback<MultipleServerResponse>() {
                @Override
                public void onResponse(@NonNull MultipleServerResponse result) {
                    // 저장이 끝나면 창을 닫는다.
                    markerChanged = false;
                    memoChanged = false;
                    disconnectAndCloseUI(finishCallback);
                }
            };
            List<GetMemoResponse.MemoItem> memoItems = new ArrayList<>();
            int size = memos.size();
            for (int i = 0; i < size; ++i) {
                GetMemoResponse.MemoItem item = memos.valueAt(i);
                memoItems.add(item);
            }

            ServerMarkerSaveInfo marker = new ServerMarkerSaveInfo();
            marker.shareUrl = shareUrl;
            size = markers.size();
            for (int i = 0; i < size; ++i) {
                int page = markers.keyAt(i);
                List<MarkerDocInfo> currMarker = markers.valueAt(i);
                ServerMarkerSaveInfo.ServerMarkerPageInfo p = new ServerMarkerSaveInfo.ServerMarkerPageInfo();
                p.page = page + 1;
                for (MarkerDocInfo m : currMarker) {
                    if (m.markerType == MarkerType.SELF) {
                        ServerMarkerSaveInfo.ServerMarkerItem item = new ServerMarkerSaveInfo.ServerMarkerItem();
                        item.color =    Util.getColorRRGGBBString(m.color);
                        item.points = Arrays.asList(m.docPoints);
                        p.marker.add(item);
                    }
                }

                marker.markers.add(p);
            }
            marker.count = marker.markers.size();
            server.saveMemoMarker(shareUrl, memoItems, marker, callback);
        }
    }

    /**
     * A master of a started show finishes it before leaving and disconnecting; the overlay is then
     * removed from the editor and the callback runs. Finally the activity is finished for a
     * non-owner who opened a share URL, unless they are moving on to edit.
     */
    private void disconnectAndCloseUI(Runnable finishCallback) {
        if (serverController != null) {
            if (serverController.isMaster() && viewStatus.started) {
                serverController.finishShow();
            }

            serverController.leaveShow();
            serverController.disconnect();
        }

        // control제거하고 editor만 나오도록.
        View control = activity.findViewById(R.id.view_share_control);
        if (control != null) {
            ViewGroup parent = (ViewGroup)control.getParent();
            parent.removeView(control);
        }

        if (finishCallback != null) finishCallback.run();
        if (!editMode && !owner && shareUrl != null) {
            activity.finish();
        }
    }

    /**
     * Status-type events all go through updateShowInfo, which compares the server status with
     * viewStatus; other events cast arg to the type their handler needs.
     */
    @Override
    public void onReceiveEvent(@NonNull ViewShareEvent event, @Nullable Object arg) {
        switch (event) {
            case SHOW_INFO:
                updateShowInfo();
                break;
            case SHOW_CONTROL:
                updateShowInfo();
                break;
            case SHOW_STARTED:
                updateShowInfo();
                break;
            case SHOW_FINISHED:
                updateShowInfo();
                // master 여부를 다시 확인한다.
                serverController.checkMaster();
                break;
            case SHOW_SYNC_RESPONSE:
                updateShowInfo();
                break;
            case SHOW_POINTER:
                updatePointerView((ShowPointerArg)arg);
                break;
            case ERASE_MARKER:
                if (arg != null) eraseMarker((EraseMarkerArg)arg);
                break;
            case REQUEST_MASTER_RESPONSE:
                processRequestMasterResponse((RequestMasterResponse)arg);
                break;
            case REQUEST_MASTER:
                processRequestMaster((RequestMasterArg)arg);
                break;
            case MASTER_CHANGED:
                processMasterChanged((MasterRejectChangedArg)arg);
                break;
            case REJECT_MASTER:
                processRejectMaster((MasterRejectChangedArg)arg);
                break;
            case CHECK_MASTER_RESPONSE:
                processCheckMasterResponse((CheckMasterResponse)arg);
                break;
            default:
                break;
        }
    }

    /**
     * Merges the server status into viewStatus and derives the mode. Nothing happens when there is
     * no status, when it equals viewStatus, or when its page is still negative. A participant in
     * sync is moved to the presenter's page and step, and viewStatus.page itself changes later in
     * handleAppEvent.
     */
    private void updateShowInfo() {

        ShowInfoArg serverStatus = serverController.getStatus();
        if (serverStatus == null) return;
        if (serverStatus.equals(viewStatus)) return;
        // page값이 초기값(음수)이면 처리하지 않는다.
        if (serverStatus.page < 0) return;

        if (viewStatus.page != serverStatus.page || viewStatus.anistep != serverStatus.anistep) {
            if (serverController.isSync() && !serverController.isMaster()) {

                // 이동 전 페이지의 메모를 cache처리.
                updateCurrentPageCachedMemo();

                // 기존에 그려져 있던 포인터는 지운다.
                controlRoot.clearPointer();
                // 동기화 모드이면 master의 위치와 동일하게 움직여야 함.
                nativeQuatenixOffice.viewSharingModeMove(serverStatus.page, serverStatus.anistep);
            }
        }

        // The old started flag is kept so start and stop transitions can be told apart after it is
        // overwritten.
        boolean prevStarted = viewStatus.started;
        viewStatus.sync = serverStatus.sync;
        viewStatus.join = serverStatus.join;
        viewStatus.master = serverStatus.master;
        viewStatus.started = serverStatus.started;
        updateUserCountView();
        ViewShareMode newMode;
        // A master is in PRESENTER_ON only when the server reports a started show and the local
        // show-started flag is also set; a participant's mode follows only sync.
        if (serverController.isMaster()) {
            newMode = viewStatus.started && serverController.isLocalShowStarted() ? ViewShareMode.PRESENTER_ON : ViewShareMode.PRESENTER_STAND_BY;
            if (!this.mode.equals(newMode)) {
                changeMode(newMode);
            }
        } else {
            newMode = serverController.isSync() ? ViewShareMode.PARTICIPANT_ON : ViewShareMode.PARTICIPANT_STAND_BY;

            // 모드가 같아도 started가 바뀌었으면 화면을 갱신한다.
            if (!mode.equals(newMode) || prevStarted != viewStatus.started) {
                changeMode(newMode);
            }

            // A participant not yet following sees a prompt when a show starts: accepting turns
            // sync on and enters the ON mode for whatever role holds by then, and cancelling turns
            // sync off and stays in stand-by.
            if (!prevStarted && viewStatus.started && !serverController.isSync()) {
                int msg = R.string.switch_to_a_presentation_view_mode;
                showConfirmPopup(R.string.announced_the_start, msg    , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        serverController.syncShow(true);
                        if (serverController.isMaster()) {
                            serverController.startShow();
                            changeMode(ViewShareMode.PRESENTER_ON);
                        } else {
                            changeMode(ViewShareMode.PARTICIPANT_ON);
                        }
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        serverController.syncShow(false);
                        if (serverController.isMaster()) {
                            changeMode(ViewShareMode.PRESENTER_STAND_BY);
                        } else {
                            changeMode(ViewShareMode.PARTICIPANT_STAND_BY);
                        }
                        updateActionButtonView();
                        dialog.dismiss();
                    }
                });
            } else if (prevStarted && !viewStatus.started) {
                if (serverController.isSync()) {
                    showMessagePopup(
                            R.string.btn_stop, R.string.switch_to_single_view_mode);
                }

                serverController.syncShow(false);

                changeMode(ViewShareMode.PARTICIPANT_STAND_BY);
            }
        }
    }

    /**
     * Shows the joined total and the count in sync from the latest copied status.
     */
    private void updateUserCountView() {
        if (controlRoot == null) return;

        TextView totalView = controlRoot.findViewById(R.id.view_share_total_user);
        totalView.setText(String.valueOf(viewStatus.join));

        TextView syncView = controlRoot.findViewById(R.id.view_share_participants);
        syncView.setText(String.valueOf(viewStatus.sync));
    }

    private void updatePointer() {
        ServerPointer newPointer = serverController.getPointer();
        nativeQuatenixOffice.getScreenPosFromDocPos(newPointer.point.x, newPointer.point.y);
    }

    /**
     * Only a successful reply counts: type OK records that this user is waiting for an answer, any
     * other type shows the pending message, and stat false does nothing.
     */
    private void processRequestMasterResponse(RequestMasterResponse response) {
        if (response != null && response.stat) {

            if ("OK".equals(response.type)) {
                masterRequested = true;
            } else {
                showMessagePopup(R.string.information, R.string.msg_master_pending, null);
            }
        }
    }

    /**
     * Every client stores the requester's name for the later announcement, but only the current
     * master is asked; both buttons share a listener, and only the positive button approves.
     */
    private void processRequestMaster(RequestMasterArg arg) {
        if (arg != null && (arg.username != null)) {
            this.masterRequestedUserName = arg.username;
            if (serverController.isMaster()) {
                // master에게 권한 이양 여부를 묻는다.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean ok = which == DialogInterface.BUTTON_POSITIVE;
                        serverController.replyMaster(ok);
                        dialog.dismiss();
                    }
                };

                String title = activity.getResources().getString(R.string.title_confirm_request_master);
                String msg = activity.getResources().getString(R.string.msg_confirm_request_master, arg.username);
                showConfirmPopup(title, msg, listener, listener);
            }
        }
    }

    /**
     * Only clients that stored a requester name redraw, recheck their role and announce the new
     * master; the masterChanged flag is set on every client for the next check-master reply.
     */
    private void processMasterChanged(MasterRejectChangedArg arg) {
        masterRequested = false;
        masterChanged = true;

        if (masterRequestedUserName != null) {
            updateMarkerView();

            // master 권한이 변경되었으니 서버에 다시 확인한다.
            serverController.checkMaster();

            String msg = activity.getResources().getString(R.string.msg_master_changed_user, masterRequestedUserName);
            masterRequestedUserName = null;
            showMessagePopup(R.string.information, msg, null);
        }
    }

    /**
     * The rejection message goes only to the client whose request was accepted as pending; every
     * client clears the stored name and the pending flag.
     */
    private void processRejectMaster(MasterRejectChangedArg arg) {
        masterRequestedUserName = null;
        if (masterRequested) {
            showMessagePopup(R.string.information,  R.string.msg_master_rejected, null);
        }
        masterRequested = false;
    }

    /**
     * A null response counts as not master. After a handover, the local show-started flag copies
     * the server's, so a new master taking over a running show lands in PRESENTER_ON; for example,
     * server started true gives setLocalShowStarted(true) and then PRESENTER_ON. changeMode runs
     * on every reply.
     */
    private void processCheckMasterResponse(CheckMasterResponse response) {
        boolean master = response != null && response.isMaster();
        boolean sync = serverController.isSync();

        if (masterChanged) {
            serverController.setLocalShowStarted(serverController.isStarted());
        }
        masterChanged = false;
        serverController.setMaster(master);

        ViewShareMode newMode;
        if (master) {
            newMode = serverController.isStarted() && serverController.isLocalShowStarted() ? ViewShareMode.PRESENTER_ON : ViewShareMode.PRESENTER_STAND_BY;
        } else {
            newMode = serverController.isSync() ? ViewShareMode.PARTICIPANT_ON : ViewShareMode.PARTICIPANT_STAND_BY;
        }
        changeMode(newMode);
    }

    /**
     * Scrolling hides pointer and marker drawing because marker paths hold screen coordinates;
     * scroll end restores pointer drawing from the control state and rebuilds the paths, and scale
     * changes rebuild them too.
     */
    public void handleAppEvent(@NonNull AppEvent appEvent) {
        switch(appEvent.getType()) {
            case AppEventEnum.ScrollBegined:
            {
                controlRoot.setEnableDrawPointer(false);
                controlRoot.setEnableDrawMarker(false);
                updateMarkerView();
            }
            break;
            case AppEventEnum.ScrollEnded:
            {
                controlRoot.setEnableDrawPointer(controlRoot.isEnableControlPointer());
                controlRoot.setEnableDrawMarker(true);
                updateMarkerView();
            }
            break;
            case AppEventEnum.ScaleChanged: {
                updateMarkerView();
            }
            break;
            case AppEventEnum.ViewSharingModeMove: {
                ViewSharingModeMoveEvent event = (ViewSharingModeMoveEvent) appEvent;
                Logger.d("page moved : %d  %d", event.getPage(), event.getAniStep());

                nativeQuatenixOffice.getLeftTopOfPage(event.getPage());

                int prevPage = viewStatus.page;
                int prevAnistep = viewStatus.anistep;
                // A negative page or step leaves viewStatus unchanged, so sendControlShow below
                // then sees no move and sends nothing.
                if (event.getAniStep() >= 0 && event.getPage() >= 0) {
                    viewStatus.anistep = event.getAniStep();
                    viewStatus.page = event.getPage();

                    boolean changed = prevPage != viewStatus.page;

                    if (changed) {
                        // 페이지가 바뀌면 해당 페이지의 마커를 다시 그린다.
                        updateMarkerView();
                    }
                }

                // Order matters: the move is broadcast and the label updated, then the panel text
                // (still the old page's) is cached under prevPage, and only then is the panel
                // refilled for the new page.
                sendControlShow(prevPage, prevAnistep, viewStatus.page, viewStatus.anistep);
                updatePageInfoView();
                updatePageCachedMemo(prevPage);
                if (isMemoShowing()) {
                    // 새 페이지의 메모를 다시 읽어 표시한다.
                    showMemo();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Shows the one-based page over the total and dims the arrows at either end; for example, page
     * 0 of 5 shows "1 / 5" with prev off and next on, and page 4 shows "5 / 5" with next off.
     */
    private void updatePageInfoView() {
        if (controlRoot == null) return;

        TextView pageNumView = controlRoot.findViewById(R.id.view_share_page_num);
        int total = nativeQuatenixOffice.getPageCount();
        String pageNum = String.format("%d / %d", viewStatus.page + 1, total);
        pageNumView.setText(pageNum);

        ImageView prevBtn = controlRoot.findViewById(R.id.view_share_button_prev);
        ImageView nextBtn = controlRoot.findViewById(R.id.view_share_button_next);

        if (viewStatus.page > 0) {
            prevBtn.setImageResource(R.drawable.pagebar_pre_on);
        } else {
            prevBtn.setImageResource(R.drawable.pagebar_pre_off);
        }

        if (viewStatus.page + 1  < total) {
            nextBtn.setImageResource(R.drawable.pagebar_next_on);
        } else {
            nextBtn.setImageResource(R.drawable.pagebar_next_off);
        }
    }

    /**
     * Caches the open memo under the current page before asking the editor to move; viewStatus is
     * not changed here, and the drawn pointer is cleared.
     */
    private void movePage(boolean next) {
        if (serverController != null) {
            // page가 넘어가기 전에 현재 페이지를 메모를 cache처리하겠다.
            updateCurrentPageCachedMemo();

            if (next) {
                nativeQuatenixOffice.viewSharingModeNext(true);
            } else {
                nativeQuatenixOffice.viewSharingModePrev(true);
            }
            // 페이지가 넘어가면 포인터를 지운다.
            controlRoot.clearPointer();
        }
    }

    /**
     * Only a master broadcasts moves, skipping unchanged or negative positions. The action is
     * "next" when the page rises or the step rises on the same page, otherwise "prev"; for example
     * (2,1) to (2,3) is next, and (3,0) to (2,5) is prev.
     */
    private void sendControlShow(int prevPage, int prevAnistep, int currPage, int currAnistep) {
        if (serverController == null || !serverController.isMaster()) return ;
        if (prevPage == currPage && prevAnistep == currAnistep) return;
        if (prevPage < 0 || prevAnistep < 0) return;
        if (currPage < 0 || currAnistep < 0) return;

        ShowControlArg arg = new ShowControlArg();
        arg.action = "prev";
        if (prevPage < currPage || (prevPage == currPage && prevAnistep < currAnistep)) {
            arg.action = "next";
        }
        arg.type = "page";
        arg.page = currPage;
        arg.anistep = currAnistep;
        serverController.controlShow(arg);
    }

    /**
     * Only a logged-in, following, non-master participant in a running show can ask, and the
     * request carries userName after confirmation.
     */
    private void requestMaster() {
        if (userName != null
                && serverController.isSync() && serverController.isStarted() && !serverController.isMaster()) {
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    serverController.requestMaster(userName);
                    dialog.dismiss();

                }
            };
            showConfirmPopup(R.string.title_request_master, R.string.msg_request_master, listener);
        }
    }

    /**
     * Skipped while marker drawing is off, as during a scroll. MASTER strokes show only to the
     * master or to a participant in sync, SELF strokes always show, and duplicates are filtered
     * first. The surviving strokes become screen paths at the current scroll and scale; with no
     * strokes, null is passed to the overlay.
     */
    private void updateMarkerView() {
        if (controlRoot == null) return;
        if (!controlRoot.isEnableDrawMarker()) return;

        boolean addMaster = serverController.isMaster() || serverController.isSync();
        boolean addSelf = true;


        List<MarkerDocInfo> currPageMarkers = markers.get(viewStatus.page);
        currPageMarkers = filter(currPageMarkers);

        List<ViewMarker> currMarkers = null;
        if (currPageMarkers != null && !currPageMarkers.isEmpty()) {
            currMarkers = new ArrayList<>(currPageMarkers.size());
            for (MarkerDocInfo info : currPageMarkers) {
                ViewMarker viewMarker = new ViewMarker();

                boolean add = (info.markerType == MarkerType.MASTER && addMaster) ||
                        (info.markerType == MarkerType.SELF && addSelf);
                if (add) {
                    Path path = docPointToPath(info.docPoints);
                    if (path != null) {
                        viewMarker.path = path;
                        viewMarker.color = info.color;
                        viewMarker.markerType = info.markerType;
                        currMarkers.add(viewMarker);
                    }
                }
            }
        }
        controlRoot.setMarkers(currMarkers);
    }

    /**
     * Drops an entry when an earlier kept SELF entry isSame as it; null or empty input gives an
     * empty list. For example, [SELF a, MASTER b same as a] drops b, but [MASTER a, SELF b same as
     * a] keeps both, because the kept entry is not SELF.
     */
    private List<MarkerDocInfo> filter(List<MarkerDocInfo> input) {
        List<MarkerDocInfo> result;
        if (input == null || input.isEmpty()) {
            result = Collections.emptyList();
        } else {
            result = new ArrayList<>();
            for (MarkerDocInfo info : input) {
                boolean add = true;
                for (MarkerDocInfo info2 : result) {
                    if (info2.markerType == MarkerType.SELF && info != info2 && info.isSame(info2)) {
                        Logger.d("filtered ...");
                        add = false;
                    }
                }
                if (add) result.add(info);
            }
        }
        return result;
    }

    /**
     * Converts each document point to the current screen position, moves to the first and draws
     * lines through the rest; null or empty input, or a Path that reports isEmpty, gives null so
     * the caller skips the stroke.
     */
    private Path docPointToPath(Point[] docPoints) {
        Path path;

        if (docPoints == null || docPoints.length == 0) {
            path = null;
        } else {
            path = new Path();
            Point begin = nativeQuatenixOffice.getScreenPosFromDocPos(docPoints[0].x, docPoints[0].y);
            path.moveTo(begin.x, begin.y);

            for (int i = 1; i < docPoints.length; ++i) {
                Point curr = nativeQuatenixOffice.getScreenPosFromDocPos(docPoints[i].x, docPoints[i].y);
                path.lineTo(curr.x, curr.y);
            }

            if (path.isEmpty()) {
                path = null;
            }
        }
        return path;
    }

    /**
     * Acts only while following in sync and only for a non-empty point list. Points arrive
     * relative to their page's top-left, so the page's document origin is added back; for example,
     * origin (0,1200) and point (50,30) give document (50,1230). Pointers are converted to screen
     * and drawn on non-master clients, and markers are stored in document coordinates.
     */
    private void updatePointerView(ShowPointerArg newValue) {
        if (serverController == null) return;
        // 서버 동기화 모드이고 좌표정보가 있을 경우에만 처리하겠다.
        if (!serverController.isSync()) return;
        if (newValue == null || newValue.points == null || newValue.points.length == 0) return;
        // 해당 페이지의 왼쪽상단 좌표를 구하겠다.
        Point pageLeftTopDoc = nativeQuatenixOffice.getLeftTopOfPage(newValue.page);
        if ("pointer".equals(newValue.type)) {
            if (newValue.points[0] != null && !serverController.isMaster()) {
                // 포인터 좌표를 스크린 좌표로 변환하여 view에 보낸다.
                Point[] screenPoints = new Point[newValue.points.length];
                for (int i = 0; i < screenPoints.length; ++i) {
                    int docX = newValue.points[i].x + pageLeftTopDoc.x;
                    int docY = newValue.points[i].y + pageLeftTopDoc.y;

                    Point screenXY = nativeQuatenixOffice.getScreenPosFromDocPos(docX, docY);
                    screenPoints[i] = screenXY;
                }

                Util.ColorParseResult colorTmp = Util.parseColor(newValue.color);
                if (colorTmp.success) {
                    int color = colorTmp.color;
                    controlRoot.setEnableDrawPointer(true);
                    controlRoot.addPointer(color, screenPoints);
                }
            }
        } else if ("marker".equals(newValue.type)) {
            if (newValue.points == null || newValue.points.length == 0) return;
            if (newValue.points[0] == null) return;
            MarkerDocInfo newInfo = new MarkerDocInfo();
            newInfo.docPoints = new Point[newValue.points.length];
            for (int i = 0; i < newValue.points.length; i++) {

                int x = newValue.points[i].x + pageLeftTopDoc.x;
                int y = newValue.points[i].y + pageLeftTopDoc.y;
                newInfo.docPoints[i] = new Point(x, y);
            }
            // On the master an echoed stroke is filed as SELF, so it is saved and erased with the
            // master's own strokes; elsewhere it is MASTER and follows the presenter's erases.
            newInfo.markerType = serverController.isMaster() ? MarkerType.SELF : MarkerType.MASTER;

            Util.ColorParseResult colorTmp = Util.parseColor(newValue.color);
            if (colorTmp.success) {
                newInfo.color = colorTmp.color;

                List<MarkerDocInfo> currInfo = markers.get(newValue.page);
                if (currInfo == null) {
                    currInfo = new ArrayList<>();
                    markers.put(newValue.page, currInfo);
                }
                currInfo.add(newInfo);
                updateMarkerView();
            }
        }
    }

    /**
     * Participants clear the presenter's strokes on the given page; the master ignores the event
     * because its own erase already ran locally.
     */
    private void eraseMarker(@NonNull EraseMarkerArg arg) {
        if (!serverController.isMaster()) {
            eraseMarker(arg.page, MarkerType.MASTER);
        }
    }

    /**
     * Removes every stroke of the given type on the page and redraws; a negative page or empty
     * list returns early, but an existing list marks markerChanged even when nothing matched.
     */
    private void eraseMarker(int page, MarkerType type) {
        if (page < 0) return;
        List<MarkerDocInfo> curr = markers.get(page);
        if (curr == null || curr.isEmpty()) return;

        List<MarkerDocInfo> remove = new ArrayList<>();
        for (MarkerDocInfo m : curr) {
            if (m.markerType.equals(type)) {
                remove.add(m);
            }
        }
        for (MarkerDocInfo m : remove) {
            curr.remove(m);
        }
        markerChanged = true;
        updateMarkerView();
    }

    /**
     * Converts a finished overlay stroke to document points, clamping a negative page or step to
     * 0. Send points are always relative to the page's top-left, and stored points are relative
     * only for slide documents. For example, origin (0,2000) and document point (100,2050) send
     * (100,50) and store (100,2050), or (100,50) on a slide. Only markers are stored, as SELF.
     */
    @Override
    public void onNewData(boolean marker, int color, @NonNull Point[] screenPoints) {
        int page = viewStatus.page;
        if (page < 0) page = 0;
        int anistep = viewStatus.anistep;
        if (anistep < 0) anistep = 0;

        // screen상의 데이터들을 editor의 도큐먼트 좌표로 변경한다.
        // server로 보내는 값은 페이지의 왼쪽 상단을 원점으로 한 값을 전송한다.

        Point pageLeftTopDoc = nativeQuatenixOffice.getLeftTopOfPage(page);
        Point[] docPoints = new Point[screenPoints.length];
        Point[] sendPoints = new Point[screenPoints.length];
        boolean slide = nativeQuatenixOffice.getDocumentType() == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE;

        for (int i = 0; i < docPoints.length; ++i) {
            Point docPoint   = nativeQuatenixOffice.getDocPosFromScreenPos(screenPoints[i].x, screenPoints[i].y);
            Point sendPoint = new Point(docPoint);

            if (slide) {
                docPoint.x -= pageLeftTopDoc.x;
                docPoint.y -= pageLeftTopDoc.y;
            }
            sendPoint.x -= pageLeftTopDoc.x;
            sendPoint.y -= pageLeftTopDoc.y;

            docPoints[i] = docPoint;
            sendPoints[i] = sendPoint;

            Logger.d("point translation : (%4d,%4d) => (%4d,%4d)", screenPoints[i].x, screenPoints[i].y, docPoints[i].x, docPoints[i].y);
        }

        if (marker) {
            MarkerDocInfo info = new MarkerDocInfo();
            info.markerType = MarkerType.SELF;
            info.color = color;
            info.docPoints = docPoints;

            List<MarkerDocInfo> list = markers.get(page);
            if (list == null) {
                list = new ArrayList<>();
                markers.put(page, list);
            }

            list.add(info);
            markerChanged = true;
        }

        // Only the master broadcasts pointers and markers, so a participant's strokes stay on its
        // own device.
        if (serverController.isMaster()) {
            String colorStr = Util.getColorRRGGBBString(color);
            serverController.showPointerMarker(marker, colorStr, sendPoints, page, anistep);
        }
    }

    /**
     * Returns an empty string in slide-note mode, for a negative page, or when no memo or text is
     * cached; otherwise it reads key page plus one, so page 0 uses key 1.
     */
    @NonNull
    public String getCachedMemo(int zeroBasedPageIndex) {
        if (isUsingSlideNote()) return "";
        if (zeroBasedPageIndex < 0) return "";
        GetMemoResponse.MemoItem data = memos.get(zeroBasedPageIndex + 1);
        if (data == null) return "";
        String memo = data.getMemo();
        if (memo == null) memo = "";
        return memo;
    }

    /**
     * Empty text deletes the page's memo and marks a change only if one existed. Other text
     * creates or updates the entry, and memoChanged is raised only when the text actually differs,
     * so reopening and closing an unchanged memo leaves it false.
     */
    public void updateCachedMemo(int zeroBasedPageIndex, String newMemo) {
        if (isUsingSlideNote()) return;
        if (zeroBasedPageIndex < 0) return;
        int page = zeroBasedPageIndex + 1;
        if (newMemo.equals("")) {
            GetMemoResponse.MemoItem curr = memos.get(page);
            if (curr != null) {
                memos.remove(page);
                memoChanged = true;
            }
        } else {
            GetMemoResponse.MemoItem data = memos.get(zeroBasedPageIndex+1);
            if (data == null) {
                data = new GetMemoResponse.MemoItem();
                data.setPage(page);
                memos.put(page, data);
            }
            if (data.getMemo() == null || !data.getMemo().equals(newMemo)) {
                data.setMemo(newMemo);

                memoChanged = true;
            }
        }
    }

    /**
     * Checks the share's status before editing. When it is VALID, an owner switches to edit mode
     * and a non-owner is sent to login, handled later in handleActivityResult. Any other status
     * shows a removal message and then lets an owner edit or finishes the activity, and a missing
     * reply or failure shows an info-fail message.
     */
    private void getShareURLInfo() {
        final QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) (activity.getApplication());
        final GcsServer server = app.getGcsServer();
        if (server != null) {
            String progressMsg = activity.getResources().getString(R.string.message_wait);
            final ProgressDialog progressDlg = Util.createSimpleSpinnerProgressDialog(activity, progressMsg);
            progressDlg.show();

            server.getShareUrlInfo(shareUrl, new Callback<ShareUrlInfoResponse>() {
                @Override
                public void onResponse(Call<ShareUrlInfoResponse> call, Response<ShareUrlInfoResponse> response) {
                    progressDlg.dismiss();
                    if (response != null && response.body() != null && response.body().data != null) {
                        if (response.body().data.getStatus().equals("VALID")) {
                            if (owner) {
                                editMode = true;
                                ((MainActivity)activity).finishViewSharingMode(false);
                            } else {
                                // 소유자가 아니면 로그인을 받는다.
                                LoginActivity.startForResult(activity, REQUEST_LOGIN, true);
                            }
                        } else {
                            PopupWindow.OnDismissListener listener = new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    if (owner) {
                                        editMode = true;
                                        MainActivity mainActivity = (MainActivity) activity;
                                        mainActivity.finishViewSharingMode(true);

                                    } else {
                                        activity.finish();
                                    }
                                }
                            };

                            showMessagePopup(R.string.information, R.string.msg_share_remove, listener);
                        }
                    } else {
                        showMessagePopup(R.string.information, R.string.msg_info_fail);
                    }
                }

                @Override
                public void onFailure(Call<ShareUrlInfoResponse> call, Throwable throwable) {
                    progressDlg.dismiss();
                    Logger.d("exception : %s", throwable);
                    showMessagePopup(R.string.information, R.string.msg_info_fail);
                }
            });
        }
    }

    private void downloadFile() {
        if (shareUrl == null) return;
        final GcsServer server = ((QuatenixOfficeGcsApplication) activity.getApplicationContext()).getGcsServer();

        server.getShareUrlInfo(shareUrl, new Callback<ShareUrlInfoResponse>() {
            @Override
            public void onResponse(Call<ShareUrlInfoResponse> call, Response<ShareUrlInfoResponse> response) {
                // 다운로드 처리
                if (response != null && response.body() != null && response.body().data != null) {
                    // Download rights are re-read from the server before downloading. A reply
                    // without data shows nothing.
                    if (response.body().getErrorCodeInt() == ServerResponse.ERROR_CODE_SUCCESS) {
                        // Download goes ahead only when the server reports success and still
                        // allows download; otherwise the failure message is shown.
                        if (response.body().data.getAllowDownload()) {
                            downloadFileImpl();
                            return;
                        }
                    }
                    showMessagePopup(R.string.information, R.string.msg_download_fail);
                }
            }

            @Override
            public void onFailure(Call<ShareUrlInfoResponse> call, Throwable t) {
                showMessagePopup(R.string.information, R.string.msg_download_fail);
            }
        });
    }

    /**
     * Also requires the locally cached allowDownload flag and saves into the external Downloads
     * directory. Success offers to open the file, the error code checked below shows the
     * share-removed message and leaves view sharing, and anything else shows download failure.
     */
    private void downloadFileImpl() {
        if (shareUrl == null) return;
        if (shareInfo.getAllowDownload()) {
            File downDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
            String progressMsg = activity.getResources().getString(R.string.message_wait);
            final ProgressDialog progressDlg = Util.createSimpleSpinnerProgressDialog(activity, progressMsg);
            progressDlg.show();

            final GcsServer server = ((QuatenixOfficeGcsApplication) activity.getApplicationContext()).getGcsServer();
            server.downloadSharedFileAsync(shareUrl, downDir, new FileDownloadCallback() {
                @Override
                public void downloadFinished(final FileDownloadResult result) {
                    // 저장완료 메시지
                    progressDlg.dismiss();

                    if (result.localFile != null) {

                        String msg = activity.getResources().getString(R.string.savefile_edit_file, result.localFile.getAbsolutePath());

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (activity != null) {
                                    editMode = true;
                                    MainActivity mainActivity = (MainActivity) activity;
                                    // Leaves view sharing in edit mode, then finishes this
                                    // activity and starts a new MainActivity on the downloaded
                                    // file, passed as both a path extra and a file URI.
                                    mainActivity.finishViewSharingMode(false);

                                    // 받은 파일을 새로 연다.
                                    Intent openIntent = new Intent(mainActivity, MainActivity.class);
                                    openIntent.putExtra("filepath", result.localFile.getAbsolutePath());

                                    openIntent.removeExtra("additionalinfo");
                                    openIntent.setData(Uri.fromFile(result.localFile));
                                    openIntent.setAction(Intent.ACTION_VIEW);
                                    mainActivity.finish();
                                    mainActivity.startActivity(openIntent);
                                }
                                dialog.dismiss();
                            }
                        };
                        showConfirmPopup(activity.getResources().getString(R.string.information), msg, listener, null);
                    } else if (result.errorCode == 40003) {
                        // 이미 삭제되었거나 만료됨.
                        PopupWindow.OnDismissListener listener = new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (owner) {
                                    editMode = true;
                                }
                                ((MainActivity)activity).finishViewSharingMode(true);

                            }
                        };

                        showMessagePopup(R.string.information, R.string.msg_share_remove, listener);
                    } else {
                        showMessagePopup(R.string.information, R.string.msg_download_fail);
                    }
                }
            });

        }
    }

    /**
     * Handles only REQUEST_LOGIN and returns false for other codes, or when the share does not
     * allow editing. After a successful login on a WRITE_SHARE share, it fetches user info behind
     * a progress dialog and enters edit mode only when the error code is "0" and data is present;
     * a cancelled login still returns true.
     */
    public boolean handleActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }

        if (resultCode == Activity.RESULT_OK) {
            QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) activity.getApplicationContext();
            GcsServer server = app.getGcsServer();
            final MainActivity mainActivity = (MainActivity) activity;
            boolean allowEdit = shareInfo != null && shareInfo.getAccessType().equals("WRITE_SHARE");
            if (!allowEdit) return false;

            server.getUserInfo(new Callback<UserInfoResponse>() {

                @Override
                public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                    mainActivity.hideProgressDialog();
                    UserInfoResponse res = response.body();
                    if (res != null && "0".equals(res.errorCode) && res.data != null) {
                        editMode = true;
                        mainActivity.finishViewSharingMode(false);
                    }
                }

                @Override
                public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                    mainActivity.hideProgressDialog();
                }
            });
            mainActivity.showProgressDialog();
        }
        return true;
    }
}
