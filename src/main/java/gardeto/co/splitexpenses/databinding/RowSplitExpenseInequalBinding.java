/*
 * Inflates or binds one R.layout.row_split_expense_inequal row and keeps typed references to its
 * RelativeLayout root, the TextInputEditText amountEditText, the TextInputLayout
 * amountInputLayout, the CircleImageView user_img and the TextView user_name_tv. Both inflate
 * overloads end in bind. bind looks up the four ids in that order and throws a
 * NullPointerException naming the first one missing. The Java fields drop the underscores, so code
 * refers to userImg and userNameTv.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import de.hdodenhof.circleimageview.CircleImageView;

import gardeto.co.splitexpenses.R;

/**
 * Binds one row_split_expense_inequal row: avatar, user name and the input for that user's amount,
 * percentage or slices.
 */
public final class RowSplitExpenseInequalBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText amountEditText;

  @NonNull
  public final TextInputLayout amountInputLayout;

  @NonNull
  public final CircleImageView userImg;

  @NonNull
  public final TextView userNameTv;

  private RowSplitExpenseInequalBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText amountEditText, @NonNull TextInputLayout amountInputLayout,
      @NonNull CircleImageView userImg, @NonNull TextView userNameTv) {
    this.rootView = rootView;
    this.amountEditText = amountEditText;
    this.amountInputLayout = amountInputLayout;
    this.userImg = userImg;
    this.userNameTv = userNameTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSplitExpenseInequalBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so a row built this way gets no layout params from a
    // list container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSplitExpenseInequalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives layout params only; a true flag with a null parent throws NullPointerException
    // below.
    View root = inflater.inflate(R.layout.row_split_expense_inequal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind sees the row root either way, since attaching never changes what inflate returned.
    return bind(root);
  }

  @NonNull
  public static RowSplitExpenseInequalBinding bind(@NonNull View rootView) {
    // Set before each lookup so the exception names the first missing view.
    int id;
    missingId: {
      id = R.id.amountEditText;
      TextInputEditText amountEditText = ViewBindings.findChildViewById(rootView, id);
      if (amountEditText == null) {
        break missingId;
      }

      id = R.id.amountInputLayout;
      TextInputLayout amountInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (amountInputLayout == null) {
        break missingId;
      }

      // Layout ids with underscores are looked up by their resource name here, while the field
      // keeps the camel-case name.
      id = R.id.user_img;
      CircleImageView userImg = ViewBindings.findChildViewById(rootView, id);
      if (userImg == null) {
        break missingId;
      }

      id = R.id.user_name_tv;
      TextView userNameTv = ViewBindings.findChildViewById(rootView, id);
      if (userNameTv == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a RelativeLayout.
      return new RowSplitExpenseInequalBinding((RelativeLayout) rootView, amountEditText,
          amountInputLayout, userImg, userNameTv);
    }
    // The id becomes its full resource name in the message, so the failure says which view of this
    // row layout is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
