/*
 * Presents a customer service menu with three rows: phone support, online support and creating a
 * case. The launching intent supplies the user, server and role name. When the user state is "1",
 * a bind request goes out first, and a reply with status 1 reopens the menu through the platform
 * and closes this one. Tapping the phone row requests a phone list, which appears either as a
 * dialog that dials the chosen number or, when no IMEI is available, as a plain text alert. The
 * online and case rows store a customer service user on the platform singleton before starting
 * their own activities, and setVertical and setLandScape size every view from the screen size.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCsPhoneAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoPopBindAction;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoCsPhoneAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCsPhoneInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 客服界面
 * 
 *         包含 电话客服，在线客服，制作case
 * 
 */
@ContentViewInject(name = "velrito_cs_index", defType = "layout")
public class VelritoCsCenterActivity extends VelritoBaseView implements AdapterView.OnItemClickListener {

    /**
     * Fetches the phone support list for the phone row; requestSuccess reads such a list from the
     * "cslist" entry of a type 20 reply.
     */
    @ActionInject
    private VelritoCsPhoneAction action;

    /**
     * The back button; onClick finishes the activity on it before the network check, so leaving
     * works offline.
     */
    @ViewInject(name = "velrito_header_back", onClick = "onClick")
    private Button back;

    // 整体布局
    @ViewInject(name = "velrito_header_logo")
    private ImageView logo;

    @ViewInject(name = "eff_cs_center_title")
    private TextView title;

    @ViewInject(name = "eff_cs_logo")
    private ImageView csLogo;

    /**
     * Phone row; tapping it shows the loading indicator and requests the phone list, once the
     * network check passes.
     */
    @ViewInject(name = "eff_cs_phone", onClick = "onClick")
    private RelativeLayout csPhone;

    @ViewInject(name = "eff_cs_phone_text")
    private TextView phoneText;

    @ViewInject(name = "eff_cs_phone_line")
    private TextView phoneLine;

    @ViewInject(name = "eff_cs_phone_image")
    private ImageView phoneImage;

    @ViewInject(name = "eff_cs_phone_right")
    private ImageView phoneRightImage;

    /**
     * Online row; tapping it stores a VelritoCSUser on the platform and opens
     * VelritoOnlineCSActivity.
     */
    @ViewInject(name = "eff_cs_online", onClick = "onClick")
    private RelativeLayout csOnline;

    @ViewInject(name = "eff_cs_online_text")
    private TextView onlineText;

    @ViewInject(name = "eff_cs_online_line")
    private TextView onlineLine;

    @ViewInject(name = "eff_cs_online_image")
    private ImageView onlineImage;

    @ViewInject(name = "eff_cs_online_right")
    private ImageView onlineRightImage;

    /**
     * Case row; tapping it stores the same kind of VelritoCSUser and opens VelritoCsCaseActivity.
     */
    @ViewInject(name = "eff_cs_case", onClick = "onClick")
    private RelativeLayout csCase;

    @ViewInject(name = "eff_cs_case_text")
    private TextView caseText;

    @ViewInject(name = "eff_cs_case_line")
    private TextView caseLine;

    @ViewInject(name = "eff_cs_case_image")
    private ImageView caseImage;

    @ViewInject(name = "eff_cs_case_right")
    private ImageView caseRightImage;

    /**
     * Header bar, given its own size in each orientation.
     */
    @ViewInject(defType = "id", name = "eff_top")
    private RelativeLayout top;

    /**
     * Role name from the "rolename" extra, passed on in each VelritoCSUser and to the platform
     * when the menu reopens after binding.
     */
    private String roleName;
    /**
     * Server from the "serverinfo" extra; its id goes into the bind request and each
     * VelritoCSUser, and its name into the latter.
     */
    private VelritoServerInfo server;
    /**
     * User from the "userinfo" extra; onCreate reads its state without a null check, so the
     * launching intent must carry it.
     */
    private VelritoUser user;
    /**
     * Sends the bind request made in onCreate; a type 26 reply is handled in requestSuccess, and a
     * failed one closes the screen in requestFail.
     */
    @ActionInject
    private VelritoPopBindAction popBindAction;

    /**
     * Phone list dialog built by showPhoneList; onItemClick dismisses it when the cancel row is
     * tapped.
     */
    private Dialog dialog;

    /**
     * Phone entries from the last list reply; showPhoneList appends a cancel row to this same
     * list, so positions in onItemClick index the rows the adapter shows.
     */
    private ArrayList<VelritoCsPhoneInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        user = intent.getParcelableExtra("userinfo");
        server = intent.getParcelableExtra("serverinfo");
        roleName = intent.getStringExtra("rolename");

        // Only a state of "1" triggers the bind request; any other state, null included, leaves
        // the menu as it is with no request.
        if ("1".equals(user.getState())) {
            showLoading();
            popBindAction.getPopUpBind(user.getLoginId(),
                    server.getServerid(), "WDT");
        }

    }

    @Override
    public void requestSuccess(Form form) {
        disLoading();
        if (form.isSuccess()
                && form.getRequestType() == 20) {
            if (form.getData() != null && form.getData().get("cslist") != null) {
                list = (ArrayList<VelritoCsPhoneInfo>) form.getData()
                        .get("cslist");
                // Without an IMEI the numbers are only shown as text in an alert, not offered for
                // dialing; an empty string counts the same as null.
                String imei = VelritoSDKUtil.getIMEI(this);
                if (imei == null || "".equals(imei)) {
                    showNoPhone(list);
                    return;
                }
                showPhoneList(list);
            }
        } else if (form.getRequestType() == 26) {
            // The status is compared through its string form, so a stored "1" and a stored 1 both
            // match; any other status keeps this screen open.
            if (Integer.valueOf(form.getData().get("status").toString()) == 1) {
                // 自动角色绑定成功之后，跳转客服中心
                VelritoBasePlatform.getInstance().velritoCSCenter(this, user,
                        server, roleName,
                        VelritoBasePlatform.getInstance().getBindListener());
                finish();
            }
        }
    }

    public void onClick(View v) {
        if (v == back) {
            // 退出页面
            finish();
            return;
        }
        // Every button except back needs the network.
        if (!VelritoSDKUtil.checkNetworkState(this)) {
            showAlertDialog();
            return;
        }
        // The three row checks are separate ifs, not else-ifs; since v is one view, at most one of
        // them runs.
        if (v == csPhone) {
            // 电话客服事件
            showLoading();
            action.getCsPhone();
        }
        // The VelritoCSUser is built from the login id, session id, server name, role name, the
        // "game_name" string, the fixed tag "WDT" and the server id, and is stored on the platform
        // singleton before the activity starts.
        if (v == csOnline) {
            // 在线客服事件
            VelritoBasePlatform.getInstance().setCsuser(
                    new VelritoCSUser(user.getLoginId(), user.getSessionid(),
                            server.getName(), roleName,
                            getResString("game_name"), "WDT", server
                                    .getServerid()));
            Intent intent = new Intent(this, VelritoOnlineCSActivity.class);
            intent.putExtra("userinfo", user);
            startActivity(intent);
        }
        // Same VelritoCSUser as the online row, stored before the case activity starts; only the
        // target activity differs.
        if (v == csCase) {
            // 制作case事件
            VelritoBasePlatform.getInstance().setCsuser(
                    new VelritoCSUser(user.getLoginId(), user.getSessionid(),
                            server.getName(), roleName,
                            getResString("game_name"), "WDT", server
                                    .getServerid()));
            Intent intent = new Intent(this, VelritoCsCaseActivity.class);
            intent.putExtra("userinfo", user);
            startActivity(intent);
        }
    }

    @Override
    public void setVertical() {
        super.setVertical();
        su.setViewLayoutParams(top, 1.0f, 0.0828125f);
        su.setViewLayoutParams(back, 0.20833333f, 0.0390625f);
        back.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                su.getScreenWidth() * 0.048611112f);
        su.setViewLayoutParams(logo, 0.21111111f, 0.0609375f);
        su.setViewLayoutParams(title, 1.0f, 0.065625f);

        su.setViewLayoutMargin(csLogo, 0.0546875f, 1);
        su.setViewLayoutMargin(csPhone, 0.0546875f, 1);
        su.setViewLayoutMargin(csOnline, 0.027777778f, 1);
        su.setViewLayoutMargin(csCase, 0.027777778f, 1);
        su.setViewLayoutParams(csLogo, su.getScreenWidth(this) * 680 / 720,
                su.getScreenWidth(this) * 5780 / 20808);
        // Portrait uses the "eff_cs_logo" drawable, while setLandScape swaps in "eff_cs_logo_lan".
        csLogo.setBackgroundResource(getVelritoResIdForDrawable("eff_cs_logo"));
        su.setViewLayoutParams(csPhone, su.getScreenWidth(this) * 680 / 720,
                su.getScreenWidth(this) * 100 / 720);
        su.setViewLayoutParams(csOnline, su.getScreenWidth(this) * 680 / 720,
                su.getScreenWidth(this) * 100 / 720);
        su.setViewLayoutParams(csCase, su.getScreenWidth(this) * 680 / 720,
                su.getScreenWidth(this) * 100 / 720);

        su.setViewLayoutParams(phoneImage,
                su.getScreenWidth(this) * 85 / 720,
                su.getScreenWidth(this) * 85 / 720);
        su.setViewLayoutParams(onlineImage,
                su.getScreenWidth(this) * 85 / 720,
                su.getScreenWidth(this) * 85 / 720);
        su.setViewLayoutParams(caseImage, su.getScreenWidth(this) * 85 / 720,
                su.getScreenWidth(this) * 85 / 720);

        su.setViewLayoutParams(phoneText, su.getScreenWidth(this) * 450 / 720,
                su.getScreenWidth(this) * 85 / 720);
        su.setViewLayoutParams(phoneLine, su.getScreenWidth(this) * 620 / 720,
                2);
        su.setViewLayoutParams(onlineText, su.getScreenWidth(this) * 450 / 720,
                su.getScreenWidth(this) * 85 / 720);
        su.setViewLayoutParams(onlineLine, su.getScreenWidth(this) * 620 / 720,
                2);
        su.setViewLayoutParams(caseText, su.getScreenWidth(this) * 450 / 720,
                su.getScreenWidth(this) * 85 / 720);
        // The divider lines are a fixed 2 pixels tall at any screen size.
        su.setViewLayoutParams(caseLine, su.getScreenWidth(this) * 620 / 720, 2);

        // Text sizes are in pixels from the width: on a 720 wide screen the title is 40 and the
        // row labels 35, since 0.055555556 and 0.048611112 are 40 / 720 and 35 / 720.
        float logotext = su.getScreenWidth() * 0.055555556f;
        float text = su.getScreenWidth() * 0.048611112f;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, logotext);
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text);
        onlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text);
        caseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text);
    }

    @Override
    public void setLandScape() {
        super.setLandScape();
        su.setViewLayoutParams(top, 1.0f, 0.14583333f);
        su.setViewLayoutParams(back, 0.1171875f, 0.06944445f);
        back.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                su.getScreenHeight() * 0.048611112f);
        su.setViewLayoutParams(logo, 0.1171875f, 0.10694444f);
        su.setViewLayoutParams(title, 1.0f, 0.11666667f);

        // The rows first get fractional sizes here and then pixel sizes further down; 0.8125 of a
        // 1280 width is the same 1040.
        su.setViewLayoutParams(csPhone, 0.8125f, 0.11666667f);
        su.setViewLayoutParams(csOnline, 0.8125f, 0.11666667f);
        su.setViewLayoutParams(csCase, 0.8125f, 0.11666667f);

        su.setViewLayoutMargin(csLogo, 0.0546875f, 1);
        csLogo.setBackgroundResource(getVelritoResIdForDrawable("eff_cs_logo_lan"));
        su.setViewLayoutMargin(csPhone, 0.0546875f, 1);
        su.setViewLayoutMargin(csOnline, 0.027777778f, 1);
        su.setViewLayoutMargin(csCase, 0.027777778f, 1);
        su.setViewLayoutParams(csLogo, su.getScreenHeight(this) * 443 / 336,
                su.getScreenHeight(this) * 13 / 72);
        su.setViewLayoutParams(csPhone, su.getScreenWidth(this) * 1040 / 1280,
                su.getScreenHeight(this) * 80 / 720);
        su.setViewLayoutParams(csOnline, su.getScreenWidth(this) * 1040 / 1280,
                su.getScreenHeight(this) * 80 / 720);
        su.setViewLayoutParams(csCase, su.getScreenWidth(this) * 1040 / 1280,
                su.getScreenHeight(this) * 80 / 720);

        su.setViewLayoutParams(phoneImage,
                su.getScreenHeight(this) * 60 / 720,
                su.getScreenHeight(this) * 60 / 720);
        su.setViewLayoutParams(onlineImage,
                su.getScreenHeight(this) * 60 / 720,
                su.getScreenHeight(this) * 60 / 720);
        su.setViewLayoutParams(caseImage, su.getScreenHeight(this) * 60 / 720,
                su.getScreenHeight(this) * 60 / 720);

        su.setViewLayoutParams(phoneText, su.getScreenWidth(this) * 600 / 1280,
                su.getScreenHeight(this) * 75 / 720);
        su.setViewLayoutParams(phoneLine,
                su.getScreenWidth(this) * 1000 / 1280, 2);
        su.setViewLayoutParams(onlineText,
                su.getScreenWidth(this) * 600 / 1280,
                su.getScreenHeight(this) * 85 / 720);
        su.setViewLayoutParams(onlineLine,
                su.getScreenWidth(this) * 1000 / 1280, 2);
        su.setViewLayoutParams(caseText, su.getScreenWidth(this) * 600 / 1280,
                su.getScreenHeight(this) * 85 / 720);
        su.setViewLayoutParams(caseLine,
                su.getScreenWidth(this) * 1000 / 1280, 2);

        // On a 720 tall screen the title text is 40 pixels and the row labels 25, from 0.055555556
        // and 0.034722224 of the height.
        float logotext = su.getScreenHeight() * 0.055555556f;
        float text = su.getScreenHeight() * 0.034722224f;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, logotext);
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text);
        onlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text);
        caseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text);

    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void requestFail(Form form) {
        disLoading();
        showToast(getResString("velrito_network_fail"));
        if (form.getRequestType() == 26) {
            finish();
        }
    }

    /**
     * The dialog uses the "CustomProgressDialog" style on a transparent window and ignores taps
     * outside it; the cancel row appended below is what dismisses it.
     */
    public void showPhoneList(ArrayList<VelritoCsPhoneInfo> list) {
        dialog = new Dialog(this, getVelritoResId("CustomProgressDialog",
                "style"));
        View v = View.inflate(this,
                getVelritoResId("velrito_cs_phone", "layout"), null);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        ListView phoneView = v.findViewById(getVelritoResId(
                "eff_cs_phone_list", "id"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The list is sized to its content and centered in the inflated layout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        phoneView.setLayoutParams(params);
        // A cancel row with the "velrito_canel" text and an empty number goes last, and
        // onItemClick treats an empty number as cancel; with two entries from the server, the
        // cancel row sits at position 2.
        VelritoCsPhoneInfo cancel = new VelritoCsPhoneInfo();
        cancel.setArea(getResString("velrito_canel"));
        cancel.setPhoneNumber("");
        // This adds to the passed list, which is the list field, so the adapter and onItemClick
        // share one sequence of rows.
        list.add(cancel);
        VelritoCsPhoneAdapter adapter = new VelritoCsPhoneAdapter(this,
                su.getScreenHeight(), su.getScreenWidth(), list);
        phoneView.setAdapter(adapter);
        phoneView.setOnItemClickListener(this);
        phoneView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * Writes each entry as "area:number" on its own line and inserts the text into the
     * "eff_no_phone" format string, so two entries give "A:1\nB:2\n". No cancel row is added here.
     * The only button, labeled with "velrito_retry", calls dismissAlertDialog and sends no new
     * request.
     */
    public void showNoPhone(ArrayList<VelritoCsPhoneInfo> list) {
        StringBuffer sb = new StringBuffer();
        for (VelritoCsPhoneInfo info : list) {
            sb.append(info.getArea());
            sb.append(":");
            sb.append(info.getPhoneNumber());
            sb.append("\n");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResString("velrito_hint"));
        builder.setMessage(String.format(getResString("eff_no_phone"),
                sb.toString()));
        builder.setIcon(getVelritoResIdForDrawable("eff_logo"));
        builder.setNegativeButton(getResString("velrito_retry"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAlertDialog();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position indexes the list field, whose last row is the cancel row. A non-empty
        // number starts a direct call through ACTION_CALL, which Android allows only with the
        // CALL_PHONE permission, and the dialog stays open afterwards. An empty number, which
        // marks the cancel row, dismisses the dialog.
        String number = list.get(position).getPhoneNumber();
        if (!"".equals(number)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                    + number));
            startActivity(intent);
        } else {
            dialog.dismiss();
        }
    }

}
