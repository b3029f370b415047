package com.zaldefen.ulifeplus.dialog;

import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;

/**
 * A confirmation dialog; AboutDialog shows itself under this class's name as its tag.
 */
public abstract class ConfirmDialog<T extends ActivityBase> extends DialogBase<T> {
}
