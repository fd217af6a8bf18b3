/*
 * Acts as the app module's data binding mapper: it resolves layouts to binding classes, turns
 * property ids into names, and lists the mappers of the libraries it depends on. Both layout
 * tables are empty, so every layout id and tag resolves to 0 and both getDataBinder overloads
 * return null. Real bindings are left to the mappers returned by collectDependencies. Only the
 * property-name table holds data, copied from the ids in BR.
 */
package com.callalin.maplem.global;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps a layout resource id to an internal index; with no entries, get returns its default 0, so
   * the tag checks below are never reached.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags, and every tag while the map is empty, return 0; the null check keeps a missing
    // entry from failing on unboxing.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Ids 0 to 33 return their BR names, for example 28 gives "thread"; any other id returns null
    // because the SparseArray has no entry for it.
    String tmpVal = InnerBrLookup.sKeys.get(id);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two dependency mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.unity3d.player.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Capacity 34 covers ids 0 to 33, one entry per BR constant.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(34);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "banner");
      sKeys.put(2, "commonTitleBarInfo");
      sKeys.put(3, "consentPopupResultSet");
      sKeys.put(4, "currentPage");
      sKeys.put(5, "displayName");
      sKeys.put(6, "hasTitleBar");
      sKeys.put(7, "isEmailInfoShown");
      sKeys.put(8, "isEmailShown");
      sKeys.put(9, "isLandscape");
      sKeys.put(10, "isNoData");
      sKeys.put(11, "isSwitchEnabled");
      sKeys.put(12, "isThreadEmpty");
      sKeys.put(13, "isUserAgreement");
      sKeys.put(14, "lastPage");
      sKeys.put(15, "linkTitle");
      sKeys.put(16, "loginHistory");
      sKeys.put(17, "loginHistoryAlertType");
      sKeys.put(18, "loginHistoryExposureState");
      sKeys.put(19, "loginHistoryVisibility");
      sKeys.put(20, "loginType");
      sKeys.put(21, "mainBannerWidth");
      sKeys.put(22, "npaCode");
      sKeys.put(23, "onClickListener");
      sKeys.put(24, "onClickShowAccountEmailInfo");
      sKeys.put(25, "orientation");
      sKeys.put(26, "progressVisibility");
      sKeys.put(27, "textChangeListener");
      sKeys.put(28, "thread");
      sKeys.put(29, "threadAuthor");
      sKeys.put(30, "title");
      sKeys.put(31, "type");
      sKeys.put(32, "userConsentInfo");
      sKeys.put(33, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
