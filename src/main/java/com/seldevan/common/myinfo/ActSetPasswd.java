/*
 * Changes the password in three stages: checkNewPasswd validates the three fields locally, then
 * the old password's MD5 goes through MyUtils.isPasswdError, and only then is a request with both
 * digests sent. On success the error cache is cleared and the screen closes. On failure the
 * server's "msg" is shown and the old digest is passed to MyUtils.cacheErrorPasswd. The screen is
 * started without a result, so its caller is never notified.
 */
package com.seldevan.common.myinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.NetUrlBbg;
import com.seldevan.common.util.SignatureUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 */
public final class ActSetPasswd extends BaseAct
{
    private EditText etPasswdOld, etPasswdNew, etPasswdAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_passwd);

        etPasswdOld = (EditText) findViewById(R.id.asp_et_old);
        etPasswdNew = (EditText) findViewById(R.id.asp_et_new);
        etPasswdAgain = (EditText) findViewById(R.id.asp_et_again);

        findViewById(R.id.asp_et_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                modifyPasswd();
            }
        });
    }

    private void modifyPasswd()
    {
        // All three inputs are trimmed, so leading or trailing spaces never become part of a
        // password.
        String oldPasswd = etPasswdOld.getText().toString().trim();
        final String newPasswd = etPasswdNew.getText().toString().trim();
        String againPasswd = etPasswdAgain.getText().toString().trim();

        if (checkNewPasswd(oldPasswd, newPasswd, againPasswd))
        {
            // The old password is hashed once and that digest is used for both the local check and
            // the request.
            final String oldPasswdMd5 = SignatureUtil.convertMD5(oldPasswd);
            // A hit skips the network call and shows the same old-password toast and focus change
            // as a format error.
            if (MyUtils.isPasswdError(oldPasswdMd5))
            {
                Toast.makeText(this, R.string.t_passwd_old_error, Toast.LENGTH_SHORT).show();
                etPasswdOld.requestFocus();
            } else
            {
                NetBbg.postBbgUi(new NetBbg.PostBbg()
                {
                    @Override
                    public String urlPath()
                    {
                        return NetUrlBbg.SET_PASSWD;
                    }

                    @Override
                    public Map<String, Object> request()
                    {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("uid", BbgConfigCommon.getIns().getMainDO().getUid());
                        map.put("oldPasswd", oldPasswdMd5);
                        // Both passwords leave this screen only as MD5 digests of the trimmed
                        // input.
                        map.put("newPasswd", SignatureUtil.convertMD5(newPasswd));
                        return map;
                    }

                    @Override
                    public void response(JSONObject jo)
                    {
                        if (NetBbg.isSuc(jo))
                        {
                            Toast.makeText(ActSetPasswd.this, R.string.set_passwd_t_suc, Toast.LENGTH_SHORT).show();
                            MyUtils.clearErrorPasswdCache();
                            finish();
                        } else
                        {
                            // The failure toast shows the server's own "msg" text, unlike
                            // ActSetAccount, which shows a fixed string.
                            Toast.makeText(ActSetPasswd.this,
                                           BbgJSONUtil.getString(jo, "msg").toString(),
                                           Toast.LENGTH_SHORT).show();
                            MyUtils.cacheErrorPasswd(oldPasswdMd5);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true only when every check passes. The checks run in order (old format, new length,
     * confirmation), and each failure shows one toast and moves focus to that field, so only the
     * first problem is reported. The new password must be 6 to 20 characters after trimming: 5
     * fails as too short, 6 and 20 pass, 21 fails as too long.
     */
    private boolean checkNewPasswd(String oldPasswd, String newPasswd, String againPasswd)
    {
        boolean res = false;
        if (MyUtils.isPasswdFormatError(oldPasswd))
        {
            Toast.makeText(this, R.string.t_passwd_old_error, Toast.LENGTH_SHORT).show();
            etPasswdOld.requestFocus();
        } else
        {
            int newLen = newPasswd.length();
            if (newLen < 6)
            {
                Toast.makeText(this, R.string.t_passwd_short, Toast.LENGTH_SHORT).show();
                etPasswdNew.requestFocus();
            } else if (newLen > 20)
            {
                Toast.makeText(this, R.string.t_passwd_too_long, Toast.LENGTH_SHORT).show();
                etPasswdNew.requestFocus();
            } else
            {
                // The confirmation is checked last and must match exactly, including case.
                if (newPasswd.equals(againPasswd))
                {
                    res = true;
                } else
                {
                    Toast.makeText(this, R.string.t_check_new_passwd, Toast.LENGTH_SHORT).show();
                    etPasswdAgain.requestFocus();
                }
            }
        }
        return res;
    }
}
