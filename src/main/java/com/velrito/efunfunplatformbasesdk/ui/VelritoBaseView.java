package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoScreenUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

/**
 * The base of the SDK's screens. onCreate sets the @ContentViewInject layout, looks up the
 * @ViewInject views (wiring their click method), creates the @ActionInject actions and sizes the
 * screen for its orientation. Every answer of an action goes to requestSuccess, a request that got
 * no answer to requestFail. Resources are found by name.
 */
public abstract class VelritoBaseView extends Activity implements Observer {
	protected VelritoScreenUtil su;
	private Dialog loading;
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		su = new VelritoScreenUtil(this);
		ContentViewInject content = getClass().getAnnotation(ContentViewInject.class);
		if (content != null) {
			setContentView(getVelritoResId(content.name(), content.defType()));
		}
		try {
			for (Field field : getClass().getDeclaredFields()) {
				ViewInject view = field.getAnnotation(ViewInject.class);
				if (view != null) {
					field.setAccessible(true);
					View found = findViewById(getVelritoResId(view.name(), view.defType()));
					field.set(this, found);
					if (!"".equals(view.onClick())) {
						final Method method = getClass().getMethod(view.onClick(), View.class);
						found.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									method.invoke(VelritoBaseView.this, v);
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							}
						});
					}
				} else if (field.getAnnotation(ActionInject.class) != null) {
					field.setAccessible(true);
					Observable action = (Observable) field.getType().getConstructor(Context.class).newInstance(this);
					action.addObserver(this);
					field.set(this, action);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (content != null) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setLandScape();
			} else {
				setVertical();
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		Form form = (Form) data;
		if (form.isSuccess()) {
			requestSuccess(form);
		} else {
			requestFail(form);
		}
	}

	public abstract void requestSuccess(Form form);

	public abstract void requestFail(Form form);

	/** Fills the screen once its data is there; each screen calls it when that is. */
	public void init() {
	}

	/** Sizes the views for portrait. */
	public void setVertical() {
	}

	/** Sizes the views for landscape. */
	public void setLandScape() {
	}

	public int getVelritoResId(String name, String defType) {
		return getResources().getIdentifier(name, defType, getPackageName());
	}

	public int getVelritoResIdForDrawable(String name) {
		return getVelritoResId(name, "drawable");
	}

	public String getResString(String name) {
		return getString(getVelritoResId(name, "string"));
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showLoading() {
		if (loading == null) {
			loading = new ProgressDialog(this, getVelritoResId("CustomProgressDialog", "style"));
			loading.setCancelable(false);
		}
		loading.show();
	}

	public void disLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	/** Tells the player that the network is down. */
	public void showAlertDialog() {
		alertDialog = new AlertDialog.Builder(this).setTitle(getResString("velrito_hint"))
				.setMessage(getResString("velrito_no_network"))
				.setPositiveButton(getResString("velrito_retry"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissAlertDialog();
					}
				}).create();
		alertDialog.show();
	}

	public void dismissAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}
}
