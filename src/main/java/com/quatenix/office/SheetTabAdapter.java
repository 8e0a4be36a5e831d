/*
 * Shows the document's visible sheets as tabs in a draggable RecyclerView and turns tab edits into
 * calls on the native office object. loadSheetTabData rebuilds the tab list from the native sheet
 * names and hidden flags, keeps the selection by model index, and takes a snapshot of the order.
 * During a drag, reorderViewingItem moves entries in the display list only, while setInvisible
 * hides the dragged tab. reorderRealItem then maps the drag positions through the snapshot to
 * model indexes, calls moveSheet and reloads. Each tab view carries its model index as a tag, so
 * the click listener can resolve it with getModelIndexFromView.
 */
package com.quatenix.office;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.caldevik.hdragrecycler.HDragAdapter;

/**
 * Sheet Tab에 사용되는 Adapter
 */
public class SheetTabAdapter extends HDragAdapter<SheetTabAdapter.Holder> {

  private NativeQuatenixOffice nativeQuatenixOffice;

  /**
   * Visible tabs in display order; a position here is not a model index, because hidden sheets are
   * skipped.
   */
  private List<Data> items;

  /**
   * Order of items at the last load, which a drag leaves unchanged, so drag positions can still be
   * mapped back to the sheets they started on.
   */
  private List<Data> itemsNotChanged;

  /**
   * Position of the tab hidden while it is dragged, or -1 when no tab is hidden.
   */
  private int draggingItemPosition;

  private View.OnClickListener itemClickListener;

  public SheetTabAdapter(NativeQuatenixOffice nativeQuatenixOffice, View.OnClickListener itemClickListener) {
    this.nativeQuatenixOffice = nativeQuatenixOffice;
    items = new ArrayList<>();
    itemsNotChanged = new ArrayList<>();
    draggingItemPosition = -1;
    this.itemClickListener = itemClickListener;
  }

  @Override
  public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sheet_tab, parent, false);
    Holder holder = new Holder(v);
    holder.itemView.setOnClickListener(itemClickListener);
    return holder;
  }

  @Override
  public void onBindViewHolder(Holder holder, int position) {
    Data data = items.get(position);
    holder.nameView.setText(data.name);
    holder.nameView.setChecked(data.selected);
    // Read back by getModelIndexFromView when the tab is clicked.
    holder.itemView.setTag(data.modelIndex);

    if(draggingItemPosition == position){
      // 드래그 중인 Tab 숨김
      holder.itemView.setVisibility(View.INVISIBLE);
    }else{
      holder.itemView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void loadSheetTabData() {
    // Read before the lists are cleared so the selection survives the reload; if that sheet is now
    // hidden or deleted, no tab ends up selected.
    int selectedModel = getSelectedModelIndex();
    String[] sheetNames = nativeQuatenixOffice.getSheetNames();
    int[] hiddenInfo = nativeQuatenixOffice.getSheetHiddenState();

    items.clear();
    itemsNotChanged.clear();
    for (int i = 0; i < sheetNames.length; i++) {
      // hiddenInfo is indexed in parallel with sheetNames and a nonzero entry hides the sheet; for
      // sheets A, B (hidden), C the tabs hold model indexes 0 and 2 at positions 0 and 1.
      if(hiddenInfo[i] == 0) {
        Data data = new Data();
        data.modelIndex = i;
        data.name = sheetNames[i];
        data.selected = i == selectedModel;
        items.add(data);
      }
    }
    itemsNotChanged.addAll(items);
    notifyDataSetChanged();
  }

  /**
   * 현재 선택된 탭의 Model index 반환
   */
  public int getSelectedModelIndex() {
    for (int i = 0, n = items.size(); n > i; i++) {
      Data d = items.get(i);
      if (d.selected) {
        return d.modelIndex;
      }
    }
    return -1;
  }

  /**
   * 현재 선택된 탭의 position 반환
   */
  public int getSelectedPosition() {
    for (int i = 0, n = items.size(); n > i; i++) {
      Data d = items.get(i);
      if (d.selected) {
        return i;
      }
    }
    return -1;
  }

  /**
   * 전달받은 modelIndex의 sheet 선택
   */
  public void selectTab(int modelIndex) {
    for (int i = 0, n = items.size(); n > i; i++) {
      Data d = items.get(i);
      // Every other tab is deselected; if no tab has this model index, none stays selected.
      d.selected = d.modelIndex == modelIndex;
    }
    notifyDataSetChanged();
  }

  /**
   * tab view의 tag로 설정한 model index 반환
   */
  public int getModelIndexFromView(View view) {
    Integer i = (Integer) view.getTag();
    // Returns -1 for a view that has no tag.
    return i == null ? -1 : i;
  }

  /**
   * sheet 이름 중복 확인
   */
  public boolean hasSameSheetName(String name, int ignorePosition) {

    for (int i = 0, n = items.size(); n > i; i++) {
      Data d = items.get(i);
      // ignorePosition excludes the tab being renamed from the check, and -1 checks every tab; the
      // comparison is case-sensitive.
      if (i != ignorePosition && d.name.equals(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * position에 해당하는 sheet 이름 반환
   */
  public String getSheetName(int position) {
    return !(position < 0) && items.size() > position ? items.get(position).name : null;
  }

  /**
   * sheet 순서 이동
   */
  public void reorderItem(int fromPosition, int toPosition) {

    if (fromPosition < 0 || toPosition < 0 || getItemCount() <= fromPosition || getItemCount() <= toPosition) {
      return;
    }

    int size = items.size();
    if(size <= fromPosition || size <= toPosition){
      return;
    }

    // Looked up in the snapshot rather than in items, since a drag may already have reordered
    // items.
    Data f = itemsNotChanged.get(fromPosition);
    Data t = itemsNotChanged.get(toPosition);

    if(f.modelIndex != t.modelIndex){
      nativeQuatenixOffice.moveSheet(f.modelIndex, t.modelIndex);
    }

    // The reload rebuilds both lists from the native order, so items and the snapshot agree again.
    loadSheetTabData();

  }

  /**
   * sheet 복사
   */
  public void copySheet(int sheetIndex) {
    nativeQuatenixOffice.copySheet(sheetIndex);
    loadSheetTabData();
  }

  /**
   * sheet 삭제
   */
  public void deleteSheet(int position) {
    if (position < 0 || getItemCount() <= position) {
      return;
    }
    Data data = items.get(position);
    // Deleted by model index, not by position, because the two differ when any sheet is hidden.
    nativeQuatenixOffice.deleteSheet(data.modelIndex);

    loadSheetTabData();
  }

  @Override
  public void reorderViewingItem(int fromPosition, int toPosition) {
    int size = items.size();
    if (fromPosition < 0 || toPosition < 0 || size <= fromPosition || size <= toPosition) {
      return;
    }
    Data fromItem = items.get(fromPosition);

    // Only the display list changes here; the native order is untouched until reorderRealItem
    // runs.
    items.remove(fromPosition);
    items.add(toPosition, fromItem);
  }

  @Override
  public void reorderRealItem(int fromPosition, int toPosition) {
    if (fromPosition < 0 || toPosition < 0) {
      return;
    }

    int size = items.size();
    if(size <= fromPosition || size <= toPosition){
      return;
    }

    // Same mapping as reorderItem: snapshot positions give the model indexes that moveSheet
    // expects.
    Data f = itemsNotChanged.get(fromPosition);
    Data t = itemsNotChanged.get(toPosition);

    if(f.modelIndex != t.modelIndex){
      nativeQuatenixOffice.moveSheet(f.modelIndex, t.modelIndex);
    }

    loadSheetTabData();
  }

  @Override
  public void setInvisible(int position) {
    // Rebinds the previously hidden tab so it becomes visible again, then rebinds the new one so
    // it is hidden; passing -1 shows all tabs.
    int prev = draggingItemPosition;
    this.draggingItemPosition = position;
    if (prev >= 0) {
      notifyItemChanged(prev);
    }
    if (draggingItemPosition >= 0) {
      notifyItemChanged(draggingItemPosition);
    }

  }

  /**
   * One tab: sheet name, its index in the native model, and whether it is the selected tab.
   */
  private static class Data {
    String name;
    int modelIndex;
    boolean selected;

    @Override
    public String toString() {
      return "Data{" +
          "name='" + name + '\'' +
          ", modelIndex=" + modelIndex +
          ", selected=" + selected +
          '}';
    }
  }

  public static class Holder extends RecyclerView.ViewHolder {
    private CheckedTextView nameView;

    public Holder(View itemView) {
      super(itemView);
      // The sheet_tab layout must hold a CheckedTextView with the id android.R.id.title.
      nameView = (CheckedTextView) itemView.findViewById(android.R.id.title);
    }
  }
}
