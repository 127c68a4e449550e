/*
 * Shows the user's name, account and contact phone as labelled text rows and opens an editor
 * screen when a row is tapped. The rows are built from the main data object taken from the config
 * singleton, plus the account stored in that singleton. When an editor returns RESULT_OK, the rows
 * are rebuilt from those sources rather than from the returned intent. If no phone is cached, the
 * profile is first fetched from the server, stored into the main object and then shown.
 */
package com.seldevan.common.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldevan.common.R;
import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MainDOBase;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.NetUrlBbg;

import org.json.JSONObject;

/**
 * 个人资料
 */
public final class ActMyInfo extends BaseAct
{
    private TextView btName, btAccount, btTel, btSetPasswd;
    /**
     * Taken from the config singleton when the activity is constructed; showTextInfo reads the
     * name and phone from it every time it runs.
     */
    private MainDOBase _main = BbgConfigCommon.getIns().getMainDO();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_info);

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The request code is ignored, so any editor that reports RESULT_OK causes every row to be
        // redrawn; the password editor is started without a result and never reaches here.
        if (Activity.RESULT_OK == resultCode)
        {
            showTextInfo();
        }
    }

    private void initView()
    {
        btName = (TextView) findViewById(R.id.ami_name);
        btAccount = (TextView) findViewById(R.id.ami_account);
        btTel = (TextView) findViewById(R.id.ami_tel);
        btSetPasswd = (TextView) findViewById(R.id.ami_passwd);

        View.OnClickListener lis = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // One shared listener dispatches on the view id. The name, account and phone
                // editors are started for result so this screen can refresh after them; the
                // password editor is started plainly because no row shows the password.
                int vId = v.getId();
                if (vId == R.id.ami_name)
                {
                    startActivityForResult(new Intent(ActMyInfo.this, ActSetMyname.class), 0);
                } else if (vId == R.id.ami_account)
                {
                    startActivityForResult(new Intent(ActMyInfo.this, ActSetAccount.class), 0);
                } else if (vId == R.id.ami_tel)
                {
                    startActivityForResult(new Intent(ActMyInfo.this, ActSetMyTel.class), 0);
                } else if (vId == R.id.ami_passwd)
                {
                    startActivity(new Intent(ActMyInfo.this, ActSetPasswd.class));
                }
            }
        };

        btName.setOnClickListener(lis);
        btAccount.setOnClickListener(lis);
        btTel.setOnClickListener(lis);
        btSetPasswd.setOnClickListener(lis);

        // A null phone is taken to mean the profile is not loaded yet, so it is fetched and
        // showTextInfo runs only after the response is stored; otherwise the cached values are
        // shown at once.
        if (_main.getMyTel() == null)
        {
            getUserInfo();
        } else
        {
            showTextInfo();
        }
    }

    private void showTextInfo()
    {
        Resources res = getResources();
        String colon = res.getString(R.string.colon);

        // 用户名
        StringBuilder sbTmp = new StringBuilder(colon);
        // Each row is built by starting from the colon string and inserting the label in front, so
        // label L, colon C and value V read as L C V; a null value is appended as the text "null".
        sbTmp.insert(0, res.getString(R.string.name)).append(_main.getMyName());
        btName.setText(sbTmp);

        // 账号
        sbTmp.replace(0, sbTmp.length(), colon);
        // The replace just above resets the reused builder to the bare colon, so this row does not
        // carry the previous row's text.
        sbTmp.insert(0, res.getString(R.string.account))//
             .append(BbgConfigCommon.getIns().getAccount());
        btAccount.setText(sbTmp);

        // 电话号
        if (_main.getMyTel() != null)
        {
            // The phone row is written only when a phone exists; until then it keeps whatever text
            // the layout gives it.
            sbTmp.replace(0, sbTmp.length(), colon);
            sbTmp.insert(0, res.getString(R.string.contact))//
                 .append(_main.getMyTel());
            btTel.setText(sbTmp);
        }
    }

    private void getUserInfo()
    {
        // Sends a GET to the user-info path with the uid as query string, e.g. uid 42 gives the
        // path followed by "?uid=42". On success with a "data" object, that object replaces the
        // cached profile and the rows are redrawn; a failure or a missing "data" leaves the screen
        // unchanged and shows no message.
        NetBbg.getBbgUi(new NetBbg.GetBbg()
        {
            @Override
            public void response(JSONObject jo)
            {
                if (NetBbg.isSuc(jo))
                {
                    JSONObject jsonObject = BbgJSONUtil.getJSONObject(jo, "data");
                    if (jsonObject != null)
                    {
                        _main.setMyInfo(jsonObject);
                        showTextInfo();
                    }
                }
            }

            @Override
            public StringBuilder urlPathAndData()
            {
                return new StringBuilder(NetUrlBbg.GET_USER_INFO).append("?uid=")
                                                             .append(BbgConfigCommon.getIns()
                                                                                    .getMainDO()
                                                                                    .getUid());
            }
        });
    }
}
