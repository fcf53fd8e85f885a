/*
 * Serves one tab of the credit search, chosen by the int argument type: 0 for enterprises, 1 for
 * public institutions and 2 for social organisations, each with its own captcha type, request
 * value and name key. initData reads type and loads a captcha, storing only the JSESSIONID pair
 * from Set-Cookie in the static HttpConfig.sCookie. initWidget then sets the label and the
 * typeValue and secondKey pair from the same type. Search is enabled only while the captcha and at
 * least one of the code or name fields hold text, and doSearch sends comma-joined keys and values
 * to CreditSearchListActivity.
 */
package com.fenvovan.xyahgov.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.activities.CreditSearchListActivity;
import com.fenvovan.xyahgov.activities.HomeActivity;
import com.fenvovan.xyahgov.application.CustomApplication;
import com.fenvovan.xyahgov.utils.Util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

public class CreditSearchChildFragment extends KJFragment {

    private HomeActivity aty;
    private CustomApplication app;

    @BindView(id = R.id.code)
    private EditText code;

    @BindView(id = R.id.identityCode)
    private EditText identityCode;

    @BindView(id = R.id.search, click = true)
    private TextView search;

    @BindView(id = R.id.codeImg, click = true)
    private ImageView codeImg;

    @BindView(id = R.id.typeName)
    private EditText typeName;

    @BindView(id = R.id.typeNameLabel)
    private TextView typeNameLabel;

    @BindView(id = R.id.waiting)
    private ImageView waiting;

    /**
     * Set from the arguments in initData; 0, 1 and 2 are the only cases initWidget and getUri
     * handle, and any other value leaves typeValue, secondKey and the captcha type null.
     */
    private int type;
    private String typeValue;
    private String secondKey;

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_credit_search_child, viewGroup, false);
    }

    @Override
    protected void initData() {
        aty = (HomeActivity) getActivity();
        app = (CustomApplication) aty.getApplication();
        // 获取查询类型
        type = getArguments().getInt("type");
        loadPic();
    }

    @Override
    protected void initWidget(View parentView) {
        // Each case sets typeValue to the same string getUri returns, so the captcha and the
        // search name one type; adding a tab needs a case here and in getUri.
        switch (type) {
            case 0:
                typeNameLabel.setText("企业名称");
                typeValue = "companySearch";
                secondKey = "QYMC";
                break;
            case 1:
                typeNameLabel.setText("事业单位名称");
                typeValue = "institutionSearch";
                secondKey = "DWMC";
                break;
            case 2:
                typeNameLabel.setText("社会组织名称");
                typeValue = "organizationSearch";
                secondKey = "SHZZMC";
                break;
            default:
                break;
        }
        // 设置输入框监听
        setEditListener();
    }

    /**
     * The captcha field's own watcher below holds the full enabling rule; the other two fields get
     * watchers so the button also follows their edits.
     */
    public void setEditListener() {
        code.addTextChangedListener(Util.getTextWatcher(code, identityCode, search));
        typeName.addTextChangedListener(Util.getTextWatcher(typeName, identityCode, search));
        identityCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Search turns off when the captcha is empty or when both the code and name fields
                // are empty. Example: captcha ab12 with only a name typed enables it.
                if (StringUtils.isEmpty(s.toString()) ||
                        (StringUtils.isEmpty(code.getText().toString())
                                && StringUtils.isEmpty(typeName.getText().toString()))) {
                    search.setEnabled(false);
                } else {
                    search.setEnabled(true);
                }
            }
        });
    }

    /**
     * 加载验证码图片
     */
    public void loadPic() {
        waiting.setVisibility(View.VISIBLE);
        HttpParams params = new HttpParams();
        params.putHeaders("ua", "mobile");
        String uri = getUri();
        new KJHttp.Builder()
                .url("http://www.creditah.gov.cn/captcha.svl?type=" + uri + "&time=" + System.currentTimeMillis())
                .params(params)
                .httpMethod(0)
                .callback(new HttpCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> headers, byte[] t) {
                        String cookie = headers.get("Set-Cookie");
                        // Keeps only the first JSESSIONID=value pair: from "JSESSIONID=ab12;
                        // Path=/" it stores "JSESSIONID=ab12". \w stops at the first character
                        // that is not a letter, digit or underscore, and when nothing matches the
                        // earlier cookie stays.
                        Pattern pattern = Pattern.compile("JSESSIONID=\\w+");
                        if (cookie != null) {
                            Matcher matcher = pattern.matcher(cookie);
                            if (matcher.find()) {
                                HttpConfig.sCookie = matcher.group();
                            }
                        }
                        super.onSuccess(headers, t);
                    }

                    @Override
                    public void onSuccess(byte[] t) {
                        waiting.setVisibility(View.GONE);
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
     * 相应查询类型对应的查询参数名称
     */
    public String getUri() {
        String uri = null;
        switch (type) {
            case 0:
                uri ="companySearch";
                break;
            case 1:
                uri = "institutionSearch";
                break;
            case 2:
                uri = "organizationSearch";
                break;
            default:
                break;
        }
        return uri;
    }


    @Override
    protected void widgetClick(View view) {
        switch (view.getId()) {

            // 刷新验证码
            case R.id.codeImg: {
                // While the waiting indicator is visible a captcha request is still pending, so
                // the tap is refused instead of starting a second request.
                if (waiting.getVisibility() == View.VISIBLE) {
                    ViewInject.toast("正在请求，请稍后...");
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
        // Both checks always run, so an empty query and an empty captcha show two toasts; the
        // result is false if either check fails.
        boolean isLegal = true;
        if (StringUtils.isEmpty(code.getText().toString())
                && StringUtils.isEmpty(typeName.getText().toString())) {
            ViewInject.toast("请至少输入一个查询条件！");
            isLegal = false;
        }
        if (StringUtils.isEmpty(identityCode.getText().toString())) {
            ViewInject.toast("请至少输入验证码！");
            isLegal = false;
        }
        return isLegal;
    }

    /**
     * 参数传到搜索列表被查询和展示
     */
    public void doSearch() {
        // Keys and values are built in step and paired by position. Example: type 0, code 123,
        // name N and captcha ab12 give keys type,TYSHXYDM,QYMC,captcha and values
        // companySearch,123,N,ab12.
        StringBuilder keysBuilder = new StringBuilder();
        StringBuilder valuesBuilder = new StringBuilder();
        keysBuilder.append("type");
        keysBuilder.append(",");
        valuesBuilder.append(typeValue);
        valuesBuilder.append(",");
        // An empty code field still adds TYSHXYDM with an empty value, as in
        // companySearch,,N,ab12, which keeps the positions aligned.
        if (code.getText().toString() != null) {
            keysBuilder.append("TYSHXYDM");
            keysBuilder.append(",");
            valuesBuilder.append(code.getText().toString());
            valuesBuilder.append(",");
        }
        // secondKey is null only for an unhandled type; in that case the name key and its value
        // are skipped together and titleKey is null.
        if (secondKey != null) {
            keysBuilder.append(secondKey);
            keysBuilder.append(",");
            valuesBuilder.append(typeName.getText().toString());
            valuesBuilder.append(",");
        }
        keysBuilder.append("captcha");
        valuesBuilder.append(identityCode.getText().toString());
        Bundle b = new Bundle();
        b.putString("keys", keysBuilder.toString());
        b.putString("values", valuesBuilder.toString());
        b.putString("titleKey", secondKey);
        aty.showActivity(CreditSearchListActivity.class, b);
    }

}
