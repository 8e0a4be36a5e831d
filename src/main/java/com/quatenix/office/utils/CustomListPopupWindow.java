/*
 * Wraps the support library's ListPopupWindow through reflection, so this code holds no
 * compile-time reference to that class and needs it only at run time. Each constructor loads the
 * class by name and instantiates it. Every public method forwards to the target method of the same
 * name and parameter types through an invoke helper, then casts and unboxes the result. Any
 * failure, such as an absent class, a missing method or an exception thrown by the target, is
 * rethrown as an unchecked RuntimeException.
 */
package com.quatenix.office.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class CustomListPopupWindow {
	private Class listPopupWindowClass;
	private Object listPopupWindow;

	/**
	 * Needs a public (Context) constructor. An exception from that constructor arrives wrapped in
	 * InvocationTargetException, itself wrapped here.
	 */
	public CustomListPopupWindow(Context context) {
		try {
			listPopupWindowClass = Class
					.forName("android.support.v7.widget.ListPopupWindow");
			Constructor cons = listPopupWindowClass
					.getConstructor(Context.class);
			listPopupWindow = cons.newInstance(context);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same as above, but resolves the public (Context, AttributeSet) constructor.
	 */
	public CustomListPopupWindow(Context context, AttributeSet attrs) {
		try {
			listPopupWindowClass = Class
					.forName("android.support.v7.widget.ListPopupWindow");
			Constructor cons = listPopupWindowClass.getConstructor(
					Context.class, AttributeSet.class);
			listPopupWindow = cons.newInstance(context, attrs);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * getMethod finds only public methods, inherited ones included, whose parameter types match
	 * exactly. Declaring int.class where the target takes int is required, and Integer.class would
	 * raise NoSuchMethodException. Method.invoke unboxes Integer arguments into int parameters. An
	 * exception thrown by the target reaches callers two levels deep: RuntimeException, then
	 * InvocationTargetException, then the original.
	 */
	private Object invoke(String methodName, Class[] argTypes, Object[] args) {
		try {
			Method method = listPopupWindowClass.getMethod(methodName, argTypes);
			return method.invoke(listPopupWindow, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Packs one type and one argument into the arrays the general helper expects.
	 */
	private Object invoke(String methodName, Class argType, Object arg) {
		return invoke(methodName, new Class[] { argType }, new Object[] { arg });
	}

	/**
	 * Resolves the method with no parameter types, for getters and simple actions.
	 */
	private Object invoke(String methodName) {
		try {
			Method method = listPopupWindowClass.getMethod(methodName);
			return method.invoke(listPopupWindow);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void clearListSelection() {
		invoke("clearListSelection");
	}

	public View.OnTouchListener createDragToOpenListener(View src) {
		return (View.OnTouchListener) invoke("createDragToOpenListener",
				new Class[] { View.class }, new Object[] { src });
	}

	public void dismiss() {
		invoke("dismiss");
	}

	public View getAnchorView() {
		return (View) invoke("getAnchorView");
	}

	/**
	 * Method.invoke boxes a primitive int result as Integer, which is cast and unboxed here; the
	 * same pattern serves every int getter below.
	 */
	public int getAnimationStyle() {
		return ((Integer) invoke("getAnimationStyle")).intValue();
	}

	public Drawable getBackground() {
		return (Drawable) invoke("getBackground");
	}

	public int getHeight() {
		return ((Integer) invoke("getHeight")).intValue();
	}

	public int getHorizontalOffset() {
		return ((Integer) invoke("getHorizontalOffset")).intValue();
	}

	public int getInputMethodMode() {
		return ((Integer) invoke("getInputMethodMode")).intValue();
	}

	public ListView getListView() {
		return (ListView) invoke("getListView");
	}

	public int getPromptPosition() {
		return ((Integer) invoke("getPromptPosition")).intValue();
	}

	/**
	 * Returned as a plain Object, exactly as the adapter gives it.
	 */
	public Object getSelectedItem() {
		return invoke("getSelectedItem");
	}

	/**
	 * A long result is boxed as Long, so the cast has to be Long; an Integer cast would throw
	 * ClassCastException.
	 */
	public long getSelectedItemId() {
		return ((Long) invoke("getSelectedItemId")).longValue();
	}

	public int getSelectedItemPosition() {
		return ((Integer) invoke("getSelectedItemPosition")).intValue();
	}

	public View getSelectedView() {
		return (View) invoke("getSelectedView");
	}

	public int getSoftInputMode() {
		return ((Integer) invoke("getSoftInputMode")).intValue();
	}

	public int getVerticalOffset() {
		return ((Integer) invoke("getVerticalOffset")).intValue();
	}

	public int getWidth() {
		return ((Integer) invoke("getWidth")).intValue();
	}

	/**
	 * Boolean results are boxed the same way and unboxed with booleanValue.
	 */
	public boolean isInputMethodNotNeeded() {
		return ((Boolean) invoke("isInputMethodNotNeeded")).booleanValue();
	}

	public boolean isModal() {
		return ((Boolean) invoke("isModal")).booleanValue();
	}

	public boolean isShowing() {
		return ((Boolean) invoke("isShowing")).booleanValue();
	}

	/**
	 * keyCode is autoboxed into the Object array, and invoke unboxes it for the int parameter.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return ((Boolean) invoke("onKeyDown", new Class[] { int.class,
				KeyEvent.class }, new Object[] { keyCode, event }))
				.booleanValue();
	}

	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		return ((Boolean) invoke("onKeyPreIme", 
				new Class[] { int.class, KeyEvent.class },
				new Object[] { keyCode, event }))
				.booleanValue();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return ((Boolean) invoke("onKeyUp", new Class[] { int.class,
				KeyEvent.class }, new Object[] { keyCode, event }))
				.booleanValue();
	}

	public boolean performItemClick(int position) {
		return ((Boolean) invoke("performItemClick", new Class[] { int.class },
				new Object[] { position })).booleanValue();
	}

	public void postShow() {
		invoke("postShow");
	}

	/**
	 * The declared type must be ListAdapter itself; using adapter.getClass() would not match the
	 * target's signature.
	 */
	public void setAdapter(ListAdapter adapter) {
		invoke("setAdapter", new Class[] { ListAdapter.class },
				new Object[] { adapter });
	}

	public void setAnchorView(View anchor) {
		invoke("setAnchorView", new Class[] { View.class },
				new Object[] { anchor });
	}

	public void setAnimationStyle(int animationStyle) {
		invoke("setAnimationStyle", new Class[] { int.class },
				new Object[] { animationStyle });
	}

	public void setBackgroundDrawable(Drawable d) {
		invoke("setBackgroundDrawable", new Class[] { Drawable.class },
				new Object[] { d });
	}

	public void setContentWidth(int width) {
		invoke("setContentWidth", new Class[] { int.class },
				new Object[] { width });
	}

	public void setDropDownGravity(int gravity) {
		invoke("setDropDownGravity", new Class[] { int.class },
				new Object[] { gravity });
	}

	public void setHeight(int height) {
		invoke("setHeight", new Class[] { int.class }, new Object[] { height });
	}

	public void setHorizontalOffset(int offset) {
		invoke("setHorizontalOffset", new Class[] { int.class },
				new Object[] { offset });
	}

	public void setInputMethodMode(int mode) {
		invoke("setInputMethodMode", new Class[] { int.class },
				new Object[] { mode });
	}

	public void setListSelector(Drawable selector) {
		invoke("setListSelector", new Class[] { Drawable.class },
				new Object[] { selector });
	}

	/**
	 * boolean.class names the primitive parameter, and modal is autoboxed to Boolean for the call.
	 */
	public void setModal(boolean modal) {
		invoke("setModal", new Class[] { boolean.class },
				new Object[] { modal });
	}

	/**
	 * The parameter type is the framework PopupWindow.OnDismissListener, matching the target's
	 * signature.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		invoke("setOnDismissListener",
				new Class[] { PopupWindow.OnDismissListener.class },
				new Object[] { listener });
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
		invoke("setOnItemClickListener", 
				new Class[] { AdapterView.OnItemClickListener.class },
				new Object[] { clickListener });
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener selectedListener) {
		invoke("setOnItemSelectedListener", 
				new Class[] { AdapterView.OnItemSelectedListener.class },
				new Object[] { selectedListener });
	}

	public void setPromptPosition(int position) {
		invoke("setPromptPosition", new Class[] { int.class },
				new Object[] { position });
	}

	public void setPromptView(View prompt) {
		invoke("setPromptView", new Class[] { View.class },
				new Object[] { prompt });
	}

	public void setSelection(int position) {
		invoke("setSelection", new Class[] { int.class },
				new Object[] { position });
	}

	public void setSoftInputMode(int mode) {
		invoke("setSoftInputMode", new Class[] { int.class },
				new Object[] { mode });
	}

	public void setVerticalOffset(int offset) {
		invoke("setVerticalOffset", new Class[] { int.class },
				new Object[] { offset });
	}

	public void setWidth(int width) {
		invoke("setWidth", new Class[] { int.class }, new Object[] { width });
	}

	/**
	 * Adapter, anchor and listeners should be set before this call, since ListPopupWindow reads
	 * them when it shows.
	 */
	public void show() {
		invoke("show");
	}
}
