/*
 * Holds in-memory app data: an fid read from the local database, a phone number, and cached shop,
 * co and market lists. One lazily created instance is shared through getIns. Screens fill the
 * lists with setters, add new items at the front with addCo and addMarket, and clear drops the
 * phone number and lists.
 */
package com.vellerix.market.app;

import android.database.Cursor;

import com.seldevan.common.util.MainDOBase;
import com.seldevan.market.co.BeanCo;
import com.seldevan.market.market.BeanMarketChild;
import com.vellerix.market.shop.ShopBean;

import java.util.List;

public final class BeanMain extends MainDOBase {
    private static BeanMain ins;

    /**
     * Lazily created without synchronization.
     */
    public static BeanMain getIns() {
        if (ins == null) {
            ins = new BeanMain();
        }
        return ins;
    }

    private boolean isMyInfoRefresh;
    private long fid;
    private String tel;
    private List<ShopBean> listShop;
    private List<BeanCo> listCo;
    private List<BeanMarketChild> listMarket;

    @Override
    public void init(Cursor curUser, Cursor curDpm) {
        // Reads only column 0 of curDpm; curUser is not used.
        fid = curDpm.getLong(0);
    }

    public boolean isMyInfoRefresh() {
        return isMyInfoRefresh;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTel() {
        return tel;
    }

    public List<ShopBean> getListShop() {
        return listShop;
    }

    public void setListShop(List<ShopBean> listShop) {
        this.listShop = listShop;
    }

    public List<BeanCo> getListCo() {
        return listCo;
    }

    public void setListCo(List<BeanCo> listCo) {
        this.listCo = listCo;
    }

    public void addCo(BeanCo co) {
        // Before setListCo has run the list is null and the item is dropped; otherwise it goes in
        // at index 0.
        if (listCo != null) {
            listCo.add(0, co);
        }
    }

    public List<BeanMarketChild> getListMarket() {
        return listMarket;
    }

    public void setListMarket(List<BeanMarketChild> listMarket) {
        this.listMarket = listMarket;
    }

    public void addMarket(BeanMarketChild market) {
        // Dropped while the list is null; otherwise it goes in at index 0.
        if (listMarket != null) {
            listMarket.add(0, market);
        }
    }

    @Override
    protected void clear() {
        tel = null;
        listShop = null;
        listCo = null;
        listMarket = null;
    }
}
