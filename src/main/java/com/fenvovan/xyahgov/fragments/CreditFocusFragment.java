/*
 * Lets the user look up a person in the key-population category by name, a captcha and a
 * population type chosen in a spinner filled from the server, then hands the query to
 * CreditSearchListActivity. initData starts two independent GET requests. loadPic fetches the
 * captcha image and records the session cookie in the static HttpConfig.sCookie, and loadType
 * fills the parallel typeNames and typeValues lists behind the spinner. Tapping the image reloads
 * the captcha unless one is still loading, and tapping search runs isLegal and then doSearch,
 * which packs the inputs into comma-joined keys and values strings.
 */
package com.fenvovan.xyahgov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.activities.CreditSearchListActivity;
import com.fenvovan.xyahgov.activities.HomeActivity;
import com.fenvovan.xyahgov.application.CustomApplication;
import com.fenvovan.xyahgov.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 重点人群信息查询
 */
public class CreditFocusFragment extends KJFragment {

    private CustomApplication app;
    private HomeActivity aty;

    @BindView(id = R.id.code)
    private EditText code;

    @BindView(id = R.id.identityCode)
    private EditText identityCode;

    @BindView(id = R.id.search, click = true)
    private TextView search;

    @BindView(id = R.id.codeImg, click = true)
    private ImageView codeImg;

    @BindView(id = R.id.name)
    private EditText name;

    @BindView(id = R.id.waiting)
    private ImageView waiting;

    @BindView(id = R.id.typeSpinner)
    private MaterialSpinner typeSpinner;

    /**
     * Parallel lists filled by loadType: index i of typeNames is shown in the spinner and index i
     * of typeValues is the value sent, so the spinner's selected index looks up the value; both
     * stay empty until a non-empty list arrives.
     */
    private List<String> typeNames = new ArrayList<>();
    private List<String> typeValues = new ArrayList<>();

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_credit_focus, viewGroup, false);
    }

    @Override
    protected void initData() {
        // The casts require the host to be HomeActivity and the application class to be
        // CustomApplication; any other host throws ClassCastException here.
        aty = (HomeActivity) getActivity();
        app = (CustomApplication) aty.getApplication();
        // Both requests start here and run independently; until loadType succeeds the spinner
        // stays empty and isLegal refuses every search.
        loadPic();
        loadType();
    }

    @Override
    protected void initWidget(View parentView) {
        // 设置输入框监听
        name.addTextChangedListener(Util.getTextWatcher(name, identityCode, search));
        identityCode.addTextChangedListener(Util.getTextWatcher(identityCode, name, search));
    }

    @Override
    protected void widgetClick(View view) {
        switch (view.getId()) {

            // 刷新验证码
            case R.id.codeImg: {
                // The waiting indicator doubles as the in-flight flag: loadPic shows it and both
                // of its callbacks hide it, so a second captcha request cannot start while one is
                // pending.
                if (waiting.getVisibility() == View.VISIBLE) {
                    ViewInject.toast("正在加载，请稍后...");
                    return;
                }
                loadPic();
            }
            break;

            // 搜索
            case R.id.search: {
                if (isLegal()) {
                    doSearch();
                }
            }
            break;

        }
    }

    /**
     * 验证输入和选择格式是否合法
     */
    public boolean isLegal() {
        // The checks stop at the first failure, so at most one toast appears per tap, and the
        // result is true only when all three pass.
        boolean isLegal = true;
        // Name, the captcha field and a loaded type list are checked here; doSearch then reads the
        // spinner selection.
        if (StringUtils.isEmpty(name.getText().toString())) {
            ViewInject.toast("请输入姓名！");
            isLegal = false;
        } else if (StringUtils.isEmpty(identityCode.getText().toString())) {
            ViewInject.toast("请输入验证码！");
            isLegal = false;
        } else if (typeValues.isEmpty()) {
            ViewInject.toast("请选择所属人群！");
            isLegal = false;
        }
        return isLegal;
    }

    /**
     * 加载验证码图片
     */
    public void loadPic() {
        waiting.setVisibility(View.VISIBLE);
        HttpParams params = new HttpParams();
        params.putHeaders("ua", "mobile");
        // The time parameter makes every captcha URL unique, so a refresh never reuses a cached
        // image.
        new KJHttp.Builder()
                .url("http://www.creditah.gov.cn/captcha.svl?type=keyPopulation&time=" + System.currentTimeMillis())
                .params(params)
                .httpMethod(0)
                .callback(new HttpCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> headers, byte[] t) {
                        // The whole Set-Cookie header is kept, not just the JSESSIONID pair, and
                        // only when it mentions JSESSIONID; otherwise the earlier value stays. The
                        // field is static and CreditSearchChildFragment writes it too, so
                        // whichever fragment loaded a captcha last decides the cookie.
                        String cookie = headers.get("Set-Cookie");
                        if (cookie != null && cookie.contains("JSESSIONID")) {
                            HttpConfig.sCookie = cookie;
                        }
                        // Hands the body on to the base callback's dispatch, which reaches
                        // onSuccess(byte[]) below.
                        super.onSuccess(headers, t);
                    }

                    @Override
                    public void onSuccess(byte[] t) {
                        waiting.setVisibility(View.GONE);
                        // Glide decodes the raw bytes as a bitmap; bytes it cannot decode show the
                        // error drawable instead of a captcha.
                        Glide.with(aty).load(t).asBitmap().error(R.drawable.icon_error).into(codeImg);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        waiting.setVisibility(View.GONE);
                        ViewInject.toast("请求失败啦！");
                    }
                }).request();
    }

    /**
     * 加载所属人群类型
     */
    public void loadType() {
        HttpParams params = new HttpParams();
        params.putHeaders("ua", "mobile");
        new KJHttp.Builder()
                .url("http://www.creditah.gov.cn/api/dictionary/list.jspx?type=keyPopulationType")
                .params(params)
                .httpMethod(0)
                .callback(new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        // Clearing first keeps a retry from appending a second copy of the list.
                        typeNames.clear();
                        typeValues.clear();
                        JSONObject object = JSON.parseObject(t);
                        JSONObject[] data = object.getObject("data", JSONObject[].class);
                        // A missing or empty data array returns with both lists empty, so isLegal
                        // keeps rejecting searches.
                        if (null == data || data.length == 0) {
                            return;
                        }
                        for (JSONObject o : data) {
                            typeNames.add(o.getString("name"));
                            typeValues.add(o.getString("value"));
                        }
                        // Index 0 becomes the default choice. Example: data
                        // [{name:A,value:x},{name:B,value:y}] shows A and B, and picking B makes
                        // doSearch send x's neighbour y.
                        typeSpinner.setItems(typeNames);
                        typeSpinner.setSelectedIndex(0);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // Confirm dismisses this dialog and calls loadType again, which shows a
                        // new dialog if that attempt fails too; cancel leaves the type list as it
                        // is.
                        new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("操作失败")
                                .setContentText("所属人群获取失败，是否重试？")
                                .showContentText(true)
                                .showConfirmButton(true).showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        loadType();
                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    }
                })
                .request(app.kjHttp);
    }

    /**
     * 参数传到搜索列表被查询和展示
     */
    public void doSearch() {
        // Keys and values are comma-joined and paired by position:
        // type,keyPopulationType,DYXM,captcha against keyPopulation,<type value>,<name>,<captcha>.
        // Example: type value x, name N and captcha ab12 give values keyPopulation,x,N,ab12.
        StringBuilder keysBuilder = new StringBuilder();
        keysBuilder.append("type").append(",").append("keyPopulationType").append(",");
        // isLegal has made sure that the type list loaded.
        String type = typeValues.get(typeSpinner.getSelectedIndex());
        keysBuilder.append("DYXM").append(",").append("captcha");
        String nameStr = name.getText().toString();
        String captcha = identityCode.getText().toString();
        Bundle b = new Bundle();
        b.putString("keys", keysBuilder.toString());
        b.putString("values", "keyPopulation," + type + "," + nameStr + "," + captcha);
        b.putString("titleKey", "DYXM");
        aty.showActivity(CreditSearchListActivity.class, b);
    }

}
