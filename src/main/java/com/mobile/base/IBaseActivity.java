package com.mobile.base;

import android.os.Bundle;

/**
 * What every screen provides: it builds its views in MyOnCreate and handles the clicks
 * BaseActivity forwards by view id.
 */
public interface IBaseActivity {
    void MyOnCreate(Bundle savedInstanceState);

    void OnClicked(int viewId);
}
