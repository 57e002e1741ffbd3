package com.jalnoria.eber;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalnoria.eber.binding.BuyBindingImpl;
import com.jalnoria.eber.binding.WalletBindingImpl;
import com.queencar.users.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps layout ids to local type codes; SparseIntArray.get returns 0 for unknown ids, which is
   * why codes start at 1.
   */
  private static final SparseIntArray layoutIdToType = new SparseIntArray(2);

  static {
    layoutIdToType.put(R.layout.dialog_what_to_buy, 1);
    layoutIdToType.put(R.layout.new_activity_payment, 2);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Chains the base adapters mapper so its bindings are also found through this one.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A result of 0 means the layout has no binding here and the method returns null.
    int localizedLayoutId = layoutIdToType.get(layoutId);
    if(localizedLayoutId > 0) {
      // The generated tag marks the root view of the layout; a view without it cannot be bound.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Only the "_0" tag variant is accepted; any other tag for this layout is an error.
          if("layout/dialog_what_to_buy_0".equals(tag)) {
            return new BuyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_what_to_buy is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/new_activity_payment_0".equals(tag)) {
            return new WalletBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for new_activity_payment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * None of the mapped layouts bind from several root views, so after the tag check this always
   * returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    if(layoutIdToType.get(layoutId) > 0) {
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
