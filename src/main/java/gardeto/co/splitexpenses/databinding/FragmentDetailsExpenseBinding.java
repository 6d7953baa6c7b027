/*
 * Gives typed, non-null access to the 38 child views of the expense details layout, plus its
 * RelativeLayout root, so a screen can use them without repeated id lookups. The two inflate
 * methods build the view tree from R.layout.fragment_details_expense and hand its root to bind.
 * bind finds every child by id and passes them, in a fixed order, to the private constructor,
 * which only stores them. A binding therefore exists only when every lookup succeeded; otherwise
 * bind throws before any object is built. getRoot returns the top view that the caller places on
 * screen.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import de.hdodenhof.circleimageview.CircleImageView;

import gardeto.co.splitexpenses.R;

/**
 * Instances are immutable holders: every field is final and set once in the constructor, and the
 * constructor is reachable only from bind, so each public field is guaranteed to refer to a view
 * found in the inflated tree.
 */
public final class FragmentDetailsExpenseBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object that was given to bind, cast
   * to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The public fields need no null checks by callers, because bind refuses to construct the
   * binding if any of these views is absent.
   */
  @NonNull
  public final TextInputEditText amountEditText;

  @NonNull
  public final TextInputLayout amountTextLayout;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final LinearLayout calendarLL;

  @NonNull
  public final MaterialCalendarView calendarView;

  @NonNull
  public final TextInputEditText categoryEditText;

  @NonNull
  public final TextInputLayout categoryTextLayout;

  @NonNull
  public final TextInputEditText commentEditText;

  @NonNull
  public final TextInputLayout commentTextLayout;

  @NonNull
  public final TextInputEditText currencyEditText;

  @NonNull
  public final TextInputLayout currencyTextLayout;

  @NonNull
  public final TextInputEditText dateEditText;

  @NonNull
  public final TextInputLayout dateTextLayout;

  @NonNull
  public final MaterialButton deleteBtn;

  @NonNull
  public final LinearLayout loadingLL;

  @NonNull
  public final TextInputEditText nameEditText;

  @NonNull
  public final TextInputLayout nameTextLayout;

  @NonNull
  public final AppCompatTextView paidForHeaderChangeSplit;

  @NonNull
  public final ImageView paidForHeaderRightArrow;

  @NonNull
  public final AppCompatTextView paidForHeaderUser;

  @NonNull
  public final RecyclerView paidForRecyclerView;

  @NonNull
  public final LinearLayout paidForUserLL;

  @NonNull
  public final AppCompatTextView payingByHeaderChangeSplit;

  @NonNull
  public final ImageView payingByHeaderRightArrow;

  @NonNull
  public final AppCompatTextView payingByHeaderUser;

  @NonNull
  public final RecyclerView payingByRecyclerView;

  @NonNull
  public final LinearLayout payingByUserLL;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextInputEditText rateEditText;

  @NonNull
  public final TextInputLayout rateTextLayout;

  /**
   * Typed with a circular image view class from a third-party library, so the layout must declare
   * that exact class for the lookup in bind to cast cleanly.
   */
  @NonNull
  public final CircleImageView receiptImage;

  /**
   * Declared as a CardView, not a LinearLayout, despite its name; code that treats it as a
   * LinearLayout will not compile.
   */
  @NonNull
  public final CardView receiptLL;

  @NonNull
  public final AppCompatTextView receiptTV;

  @NonNull
  public final TextInputEditText repeatEditText;

  @NonNull
  public final TextInputLayout repeatTextLayout;

  @NonNull
  public final Button saveBtn;

  @NonNull
  public final TextView titleAddExpenseTV;

  @NonNull
  public final LinearLayout topBar;

  /**
   * Does no checking of its own and relies on bind having found every view; the parameter order
   * must match the argument order in bind exactly, because many neighbouring parameters share a
   * type (for example several TextInputEditText and TextInputLayout pairs), so a swap would still
   * compile but bind the wrong widget to a field.
   */
  private FragmentDetailsExpenseBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText amountEditText, @NonNull TextInputLayout amountTextLayout,
      @NonNull ImageButton backBtn, @NonNull LinearLayout calendarLL,
      @NonNull MaterialCalendarView calendarView, @NonNull TextInputEditText categoryEditText,
      @NonNull TextInputLayout categoryTextLayout, @NonNull TextInputEditText commentEditText,
      @NonNull TextInputLayout commentTextLayout, @NonNull TextInputEditText currencyEditText,
      @NonNull TextInputLayout currencyTextLayout, @NonNull TextInputEditText dateEditText,
      @NonNull TextInputLayout dateTextLayout, @NonNull MaterialButton deleteBtn,
      @NonNull LinearLayout loadingLL, @NonNull TextInputEditText nameEditText,
      @NonNull TextInputLayout nameTextLayout,
      @NonNull AppCompatTextView paidForHeaderChangeSplit, @NonNull ImageView paidForHeaderRightArrow,
      @NonNull AppCompatTextView paidForHeaderUser, @NonNull RecyclerView paidForRecyclerView,
      @NonNull LinearLayout paidForUserLL,
      @NonNull AppCompatTextView payingByHeaderChangeSplit,
      @NonNull ImageView payingByHeaderRightArrow, @NonNull AppCompatTextView payingByHeaderUser,
      @NonNull RecyclerView payingByRecyclerView, @NonNull LinearLayout payingByUserLL,
      @NonNull ProgressBar progressBar, @NonNull TextInputEditText rateEditText,
      @NonNull TextInputLayout rateTextLayout, @NonNull CircleImageView receiptImage,
      @NonNull CardView receiptLL, @NonNull AppCompatTextView receiptTV,
      @NonNull TextInputEditText repeatEditText, @NonNull TextInputLayout repeatTextLayout,
      @NonNull Button saveBtn, @NonNull TextView titleAddExpenseTV, @NonNull LinearLayout topBar) {
    // Plain assignments only; no listeners or state are attached here, so the views look exactly
    // as the layout left them until the caller configures them.
    this.rootView = rootView;
    this.amountEditText = amountEditText;
    this.amountTextLayout = amountTextLayout;
    this.backBtn = backBtn;
    this.calendarLL = calendarLL;
    this.calendarView = calendarView;
    this.categoryEditText = categoryEditText;
    this.categoryTextLayout = categoryTextLayout;
    this.commentEditText = commentEditText;
    this.commentTextLayout = commentTextLayout;
    this.currencyEditText = currencyEditText;
    this.currencyTextLayout = currencyTextLayout;
    this.dateEditText = dateEditText;
    this.dateTextLayout = dateTextLayout;
    this.deleteBtn = deleteBtn;
    this.loadingLL = loadingLL;
    this.nameEditText = nameEditText;
    this.nameTextLayout = nameTextLayout;
    this.paidForHeaderChangeSplit = paidForHeaderChangeSplit;
    this.paidForHeaderRightArrow = paidForHeaderRightArrow;
    this.paidForHeaderUser = paidForHeaderUser;
    this.paidForRecyclerView = paidForRecyclerView;
    this.paidForUserLL = paidForUserLL;
    this.payingByHeaderChangeSplit = payingByHeaderChangeSplit;
    this.payingByHeaderRightArrow = payingByHeaderRightArrow;
    this.payingByHeaderUser = payingByHeaderUser;
    this.payingByRecyclerView = payingByRecyclerView;
    this.payingByUserLL = payingByUserLL;
    this.progressBar = progressBar;
    this.rateEditText = rateEditText;
    this.rateTextLayout = rateTextLayout;
    this.receiptImage = receiptImage;
    this.receiptLL = receiptLL;
    this.receiptTV = receiptTV;
    this.repeatEditText = repeatEditText;
    this.repeatTextLayout = repeatTextLayout;
    this.saveBtn = saveBtn;
    this.titleAddExpenseTV = titleAddExpenseTV;
    this.topBar = topBar;
  }

  /**
   * Satisfies the ViewBinding contract with a narrower return type, letting callers use
   * RelativeLayout methods without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form for callers with no parent at hand; with a null parent the inflater cannot
   * build layout params for the root, so the root's own layout_ size attributes are not applied
   * until the caller adds it to a container.
   */
  @NonNull
  public static FragmentDetailsExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    // attachToParent is false here, which the other overload requires whenever parent is null.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and returns the binding; when attachToParent is true the parent must be
   * non-null, because the root is added to it directly.
   */
  @NonNull
  public static FragmentDetailsExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach: with true it would return the parent instead of
    // the inflated root, and bind would then search the wrong view. Passing the parent still lets
    // the inflater build layout params for the root that suit that parent.
    View root = inflater.inflate(R.layout.fragment_details_expense, parent, false);
    // Attaching by hand after inflation keeps root pointing at the layout's own top view while
    // still giving the caller the attached result it asked for.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a required view is missing the root may already sit inside
    // the parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Also usable on a view tree inflated elsewhere, as long as it came from the same layout;
   * rootView must be a RelativeLayout, because the cast at construction throws ClassCastException
   * otherwise, and every lookup result is cast to the type of its local variable, so a view of the
   * wrong class under a known id also fails with ClassCastException.
   */
  @NonNull
  public static FragmentDetailsExpenseBinding bind(@NonNull View rootView) {
    // Looks up each child in turn; the first one missing ends the lookup and its id
    // is reported in the exception below.
    int id;
    // A labeled block stands in for a chain of nested ifs: any break leaves the block and falls
    // through to the exception code, and the only normal way out is the return at its end.
    missingId: {
      // id is updated before each lookup so it always names the view currently being searched. For
      // example, if the layout had no deleteBtn, the thirteen lookups before it succeed, id is
      // left at R.id.deleteBtn, and that is the name reported.
      id = R.id.amountEditText;
      // findChildViewById returns null when no view in the tree carries the id, which is what the
      // check below relies on; it does not throw for a missing view.
      TextInputEditText amountEditText = ViewBindings.findChildViewById(rootView, id);
      if (amountEditText == null) {
        break missingId;
      }

      id = R.id.amountTextLayout;
      TextInputLayout amountTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (amountTextLayout == null) {
        break missingId;
      }

      id = R.id.backBtn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.calendarLL;
      LinearLayout calendarLL = ViewBindings.findChildViewById(rootView, id);
      if (calendarLL == null) {
        break missingId;
      }

      id = R.id.calendarView;
      MaterialCalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.categoryEditText;
      TextInputEditText categoryEditText = ViewBindings.findChildViewById(rootView, id);
      if (categoryEditText == null) {
        break missingId;
      }

      id = R.id.categoryTextLayout;
      TextInputLayout categoryTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (categoryTextLayout == null) {
        break missingId;
      }

      id = R.id.commentEditText;
      TextInputEditText commentEditText = ViewBindings.findChildViewById(rootView, id);
      if (commentEditText == null) {
        break missingId;
      }

      id = R.id.commentTextLayout;
      TextInputLayout commentTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (commentTextLayout == null) {
        break missingId;
      }

      id = R.id.currencyEditText;
      TextInputEditText currencyEditText = ViewBindings.findChildViewById(rootView, id);
      if (currencyEditText == null) {
        break missingId;
      }

      id = R.id.currencyTextLayout;
      TextInputLayout currencyTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (currencyTextLayout == null) {
        break missingId;
      }

      id = R.id.dateEditText;
      TextInputEditText dateEditText = ViewBindings.findChildViewById(rootView, id);
      if (dateEditText == null) {
        break missingId;
      }

      id = R.id.dateTextLayout;
      TextInputLayout dateTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateTextLayout == null) {
        break missingId;
      }

      id = R.id.deleteBtn;
      MaterialButton deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.loadingLL;
      LinearLayout loadingLL = ViewBindings.findChildViewById(rootView, id);
      if (loadingLL == null) {
        break missingId;
      }

      id = R.id.nameEditText;
      TextInputEditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.nameTextLayout;
      TextInputLayout nameTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameTextLayout == null) {
        break missingId;
      }

      // The resource id uses underscores while the local variable and field use camel case; the id
      // must match the layout, the variable name only has to match the constructor argument list.
      id = R.id.paidForHeader_change_split;
      AppCompatTextView paidForHeaderChangeSplit = ViewBindings.findChildViewById(rootView, id);
      if (paidForHeaderChangeSplit == null) {
        break missingId;
      }

      id = R.id.paidForHeader_right_arrow;
      ImageView paidForHeaderRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (paidForHeaderRightArrow == null) {
        break missingId;
      }

      id = R.id.paidForHeader_user;
      AppCompatTextView paidForHeaderUser = ViewBindings.findChildViewById(rootView, id);
      if (paidForHeaderUser == null) {
        break missingId;
      }

      id = R.id.paidForRecyclerView;
      RecyclerView paidForRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (paidForRecyclerView == null) {
        break missingId;
      }

      id = R.id.paidForUserLL;
      LinearLayout paidForUserLL = ViewBindings.findChildViewById(rootView, id);
      if (paidForUserLL == null) {
        break missingId;
      }

      // This group repeats the paid-for lookups for the paying-by side; each id is separate, so
      // both groups must be present even when one is hidden on screen.
      id = R.id.payingByHeader_change_split;
      AppCompatTextView payingByHeaderChangeSplit = ViewBindings.findChildViewById(rootView, id);
      if (payingByHeaderChangeSplit == null) {
        break missingId;
      }

      id = R.id.payingByHeader_right_arrow;
      ImageView payingByHeaderRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (payingByHeaderRightArrow == null) {
        break missingId;
      }

      id = R.id.payingByHeader_user;
      AppCompatTextView payingByHeaderUser = ViewBindings.findChildViewById(rootView, id);
      if (payingByHeaderUser == null) {
        break missingId;
      }

      id = R.id.payingByRecyclerView;
      RecyclerView payingByRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (payingByRecyclerView == null) {
        break missingId;
      }

      id = R.id.payingByUserLL;
      LinearLayout payingByUserLL = ViewBindings.findChildViewById(rootView, id);
      if (payingByUserLL == null) {
        break missingId;
      }

      // Lookup order follows the field order rather than the layout's order, so the id reported on
      // failure is the first missing one in this sequence, not necessarily the first missing one
      // on screen.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rateEditText;
      TextInputEditText rateEditText = ViewBindings.findChildViewById(rootView, id);
      if (rateEditText == null) {
        break missingId;
      }

      id = R.id.rateTextLayout;
      TextInputLayout rateTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (rateTextLayout == null) {
        break missingId;
      }

      id = R.id.receiptImage;
      CircleImageView receiptImage = ViewBindings.findChildViewById(rootView, id);
      if (receiptImage == null) {
        break missingId;
      }

      id = R.id.receiptLL;
      CardView receiptLL = ViewBindings.findChildViewById(rootView, id);
      if (receiptLL == null) {
        break missingId;
      }

      id = R.id.receiptTV;
      AppCompatTextView receiptTV = ViewBindings.findChildViewById(rootView, id);
      if (receiptTV == null) {
        break missingId;
      }

      id = R.id.repeatEditText;
      TextInputEditText repeatEditText = ViewBindings.findChildViewById(rootView, id);
      if (repeatEditText == null) {
        break missingId;
      }

      id = R.id.repeatTextLayout;
      TextInputLayout repeatTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (repeatTextLayout == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      Button saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.titleAddExpenseTV;
      TextView titleAddExpenseTV = ViewBindings.findChildViewById(rootView, id);
      if (titleAddExpenseTV == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Reached only if all 38 lookups returned non-null, so the constructor receives no null
      // argument; the RelativeLayout cast is the last check that can still fail here.
      return new FragmentDetailsExpenseBinding((RelativeLayout) rootView, amountEditText,
          amountTextLayout, backBtn, calendarLL, calendarView, categoryEditText, categoryTextLayout,
          commentEditText, commentTextLayout, currencyEditText, currencyTextLayout, dateEditText,
          dateTextLayout, deleteBtn, loadingLL, nameEditText, nameTextLayout,
          paidForHeaderChangeSplit, paidForHeaderRightArrow, paidForHeaderUser, paidForRecyclerView,
          paidForUserLL, payingByHeaderChangeSplit, payingByHeaderRightArrow, payingByHeaderUser,
          payingByRecyclerView, payingByUserLL, progressBar, rateEditText, rateTextLayout,
          receiptImage, receiptLL, receiptTV, repeatEditText, repeatTextLayout, saveBtn,
          titleAddExpenseTV, topBar);
    }
    // Reached only through a break, so id holds the lookup that failed. getResourceName returns
    // the full "package:type/entry" form, for example "gardeto.co.splitexpenses:id/saveBtn".
    String missingId = rootView.getResources().getResourceName(id);
    // The caller receives a NullPointerException rather than a partly filled binding, and its
    // message carries the resource name built just above, which pinpoints the id that must be
    // added to the layout or removed from this class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
