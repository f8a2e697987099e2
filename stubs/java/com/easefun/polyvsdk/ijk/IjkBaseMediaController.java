// Stand-in for the Polyv video SDK's media controller base: the project's MediaController extends it.
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class IjkBaseMediaController extends FrameLayout {
    public IjkBaseMediaController(Context context) {
        super(context);
    }

    public abstract void setAnchorView(View view);

    public abstract void hide();
}
