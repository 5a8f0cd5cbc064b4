/*
 * Shows the user-agreement consent dialog, with links to the agreement documents and data-rights
 * text, and records the user's choice. onCreate picks a portrait or landscape layout, initData
 * resolves the screen orientation and document URLs, and initViews builds the text and wires the
 * buttons. Confirming stores ACCEPTED and finishes. Cancelling shows a second confirmation panel,
 * where declining stores NOT_ACCEPTED and closes every activity. The back key is handled only in
 * onKeyDown, and onDestroy broadcasts a notice unless the user confirmed through a button, using
 * the shared clickProtocol flag.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.NoLineClickableSpan;
import com.galnotra.sdk.compliance.useragreement.UserAgreement;
import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory;
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus;

public class ProtocolV2Activity extends ProtocolBaseActivity  implements View.OnClickListener{


    private static final String TAG = "ProtocolV2Activity";
    private LinearLayout llGroup1_ok, llGroup2_comfirm, llGroupContentShow, llGroupContentConfirm;
    private Button mProtocolOk, mProtocolCancle, mProtocolConfirm;
    private TextView mTvContent;

    private RelativeLayout rlPrivacyView;
    private String protocolTermUrl;
    private String protocolPolicyUrl;
    private String protocolManagerRules;
    private String protocolPrivacyOutlineUrl;
    private String protocolThirdShareInfoUrl;
    private String protocolChildSafetyUrl;

    /**
     * Orientation passed to initWebView: 1 for portrait, 0 for landscape, -1 when unknown.
     */
    private int mOri;

    private Button btnConfirmNoAgree;
    private Button btnConfirmBack;
    /**
     * Set to true only by the confirm and back buttons; onDestroy reads it to decide whether to
     * send the decline broadcast.
     */
    private boolean clickProtocol = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initViews, which looks up every view by id in it.
        if(!isLandScape()) {
            setContentView(R.layout.lilith_sdk_abroad_activity_protocol_v2);
        } else {
            setContentView(R.layout.lilith_sdk_abroad_activity_protocol_v2_land);
        }
        initData();
        initViews();
    }

    private void initData() {
        Configuration configuration = getResources().getConfiguration();
        try {
            // The value from BaseActivity wins; only -1 falls back to the current configuration.
            // For example, -1 with a portrait configuration gives mOri = 1, and an undefined
            // configuration orientation keeps -1.
            mOri = BaseActivity.getOrientation();
            if(mOri == -1) {
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mOri = 1;
                } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mOri = 0;
                } else {
                    mOri = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while resolving the orientation leaves it unknown rather than aborting
            // setup.
            mOri = -1;
        }

        UserAgreement userAgreement = UserAgreementServiceFactory.getInstance().getUserAgreement();
        // With no agreement the URL fields stay null, so addProtocolSpan skips every link and only
        // the plain text is shown.
        if(userAgreement != null) {
            protocolTermUrl =userAgreement.getTermUrl();
            protocolPolicyUrl = userAgreement.getPrivacyUrl();
            protocolManagerRules = userAgreement.getUserRuleUrl();
            protocolPrivacyOutlineUrl = userAgreement.getPrivacyOutlineUrl();
            protocolThirdShareInfoUrl = userAgreement.getThirdShareInfoUrl();
            protocolChildSafetyUrl = userAgreement.getChildSafetyUrl();
        } else {
            LLog.e(TAG, "userAgreement is null");
        }
        // Runs after mOri is final, so the web view gets the resolved orientation.
        initWebView(ProtocolV2Activity.this, mOri);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        llGroupContentShow = findViewById(R.id.ll_abroad_protocol_content_show);
        llGroupContentConfirm = findViewById(R.id.ll_abroad_protocol_content_confirm);
        llGroup1_ok = findViewById(R.id.ll_abroad_protocol_btn_group1);
        llGroup2_comfirm = findViewById(R.id.ll_abroad_protocol_btn_group2);
        mProtocolOk = findViewById(R.id.btn_abroad_protocol_g1_confirm);
        mProtocolCancle = findViewById(R.id.btn_abroad_protocol_g2_cancel);
        mProtocolConfirm = findViewById(R.id.btn_abroad_protocol_g2_confirm);
        mTvContent = findViewById(R.id.tv_abroad_protocol_content);
        btnConfirmNoAgree = findViewById(R.id.btn_protocol_confirm_noagree);
        btnConfirmBack = findViewById(R.id.btn_protocol_confrim_back);
        rlPrivacyView = findViewById(R.id.rl_privacy_view);

        // The dialog opens on the content panel with the confirmation panel hidden; onKeyDown
        // tells the two stages apart from exactly these visibility pairs.
        llGroupContentShow.setVisibility(View.VISIBLE);
        llGroupContentConfirm.setVisibility(View.GONE);


        String title = this.getString(R.string.lilith_sdk_abroad_protocol_tips);
        mTvContent.setText(title);

        String termsStr = getResources().getString(R.string.lilith_sdk_abroad_protocol_terms);
        String policyStr = getResources().getString(R.string.lilith_sdk_abroad_protocol_policy);
        String managerRules = getResources().getString(R.string.lilith_sdk_abroad_protocol_manage_rule);
        String privacyOutline = getResources().getString(R.string.lilith_sdk_protocol_privacy_outline);
        String thirdSharInfo = getResources().getString(R.string.lilith_sdk_protocol_third_share_info);
        String childsafety = getResources().getString(R.string.lilith_sdk_protocol_childsafety);



        // Call order sets link order, each link on its own line; a document whose URL is empty is
        // left out with no gap.
        addProtocolSpan(protocolTermUrl, termsStr, mTvContent);
        addProtocolSpan(protocolPolicyUrl, policyStr, mTvContent);
        addProtocolSpan(protocolManagerRules, managerRules, mTvContent);
        addProtocolSpan(protocolPrivacyOutlineUrl, privacyOutline, mTvContent);
        addProtocolSpan(protocolThirdShareInfoUrl, thirdSharInfo, mTvContent);
        addProtocolSpan(protocolChildSafetyUrl, childsafety, mTvContent);

        //添加DMA告知
        mTvContent.append("\n");
        mTvContent.append(getString(R.string.lilith_sdk_abroad_protocol_dma_statement));

        //数据权益
        StringBuilder dataRightsStrBuilder = new StringBuilder();
        // The leading newline separates the data-rights block from the DMA text; the title and six
        // content strings then each start on a new line.
        dataRightsStrBuilder.append("\n");
        String dataRightsTitle = getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_title);
        dataRightsStrBuilder.append(dataRightsTitle);
        dataRightsStrBuilder.append("\n");
        String dataRightsContent = getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content);
        dataRightsStrBuilder.append(dataRightsContent);
        dataRightsStrBuilder.append("\n");
        String dataRightsContent1 = getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content1);
        dataRightsStrBuilder.append(dataRightsContent1);
        dataRightsStrBuilder.append("\n");
        String dataRightsContent2 = getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content2);
        dataRightsStrBuilder.append(dataRightsContent2);
        dataRightsStrBuilder.append("\n");
        String dataRightsContent3 = getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content3);
        dataRightsStrBuilder.append(dataRightsContent3);
        dataRightsStrBuilder.append("\n");
        String dataRightsContent4 = getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content4);
        dataRightsStrBuilder.append(dataRightsContent4);
        dataRightsStrBuilder.append("\n");
        String dataRightsContent5 = getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content5);
        dataRightsStrBuilder.append(dataRightsContent5);
        dataRightsStrBuilder.append("\n");
        String dataRightsContent6 = getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content6);
        dataRightsStrBuilder.append(dataRightsContent6);

        mTvContent.append(dataRightsStrBuilder);

        //多个连接需要设置
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        //点击事件
        mProtocolOk.setOnClickListener(this);
        mProtocolCancle.setOnClickListener(this);
        mProtocolConfirm.setOnClickListener(this);
        btnConfirmBack.setOnClickListener(this);
        btnConfirmNoAgree.setOnClickListener(this);

        // Only the second button group (cancel/confirm) is shown at start; the first group's OK
        // button stays hidden.
        llGroup1_ok.setVisibility(View.GONE);
        llGroup2_comfirm.setVisibility(View.VISIBLE);
        rlPrivacyView.setBackground(new ColorDrawable(
                Color.parseColor("#80696969")));
        findViewById(android.R.id.content).setBackground(new ColorDrawable(
                Color.parseColor("#80696969")));

    }

    /**
     * Appends urlText on a new line, coloured and clickable across its whole length; a tap opens
     * url in the in-page web view through showWebView. Null or empty URLs add nothing.
     */
    private void addProtocolSpan(final String url, String urlText, TextView textView) {
        if(TextUtils.isEmpty(url)) {
            return;
        }
        final ForegroundColorSpan foregroundBlue = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        SpannableString linkText = new SpannableString(urlText);
        linkText.setSpan(new NoLineClickableSpan() {
            @Override
            public void onClick(View widget) {
                LLog.d(TAG, "protocolUrl==" + url);
                showWebView(url, "");
            }
        }, 0, linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkText.setSpan(foregroundBlue, 0, linkText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.append("\n");
        textView.append(linkText);
    }

    @Override
    public void onClick(View view) {

        // OK only closes the page without recording a choice, cancel moves to the confirmation
        // panel, and confirm or back from that panel accepts.
        if (view == mProtocolOk) {
            finish();
        } else if (view == mProtocolCancle) {
            showSecConfirmView();
        } else if (view == mProtocolConfirm || view == btnConfirmBack) {
            // The flag is set before finish() so onDestroy skips the decline broadcast.
            clickProtocol = true;
            UserAgreementServiceFactory.getInstance().setAgreementStatus(this, UserAgreementStatus.ACCEPTED);
            finish();
        } else if(view == btnConfirmNoAgree) {
            // Declining leaves the flag false, so onDestroy also sends the decline broadcast once
            // the activities close.
            clickProtocol = false;
            disAgreeProtocol();
        }
    }

    /**
     * Swaps the content panel for the confirmation panel and sets the same background colour that
     * initViews applies.
     */
    private void showSecConfirmView() {
        llGroupContentConfirm.setVisibility(View.VISIBLE);
        llGroupContentShow.setVisibility(View.GONE);
        rlPrivacyView.setBackground(new ColorDrawable(
                Color.parseColor("#80696969")));
        findViewById(android.R.id.content).setBackground(new ColorDrawable(
                Color.parseColor("#80696969")));
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回键 和  隐藏制定view
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the document web view is visible, back handling is left to the superclass
            // instead of the consent flow.
            if (llWebView != null && llWebView.getVisibility() == View.VISIBLE) {
                return super.onKeyDown(keyCode, event);
            }
            // The first back press on the content panel opens the confirmation panel, and a second
            // press there declines; the event is consumed in both cases, so back never closes this
            // page directly.
            if (llGroupContentConfirm.getVisibility() == View.GONE
                    && llGroupContentShow.getVisibility() == View.VISIBLE) {
                showSecConfirmView();
            } else if (llGroupContentConfirm.getVisibility() == View.VISIBLE
                    && llGroupContentShow.getVisibility() == View.GONE) {
                disAgreeProtocol();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The NOT_ACCEPTED status is stored before finishAll() tears the activities down.
     */
    private void disAgreeProtocol() {
        UserAgreementServiceFactory.getInstance().setAgreementStatus(this, UserAgreementStatus.NOT_ACCEPTED);
        finishAll();
    }

    @Override
    public void onBackPressed() {
        //禁止back键关闭界面
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any destruction without a confirm click sends a broadcast whose "type" is 56, whether
        // after a decline or for other reasons.
        if(clickProtocol == false) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            intent.putExtra("type", 56);
            sendBroadcast(intent);
        }

    }
}
