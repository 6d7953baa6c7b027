/*
 * Binds the recurring-expense fragment layout to typed fields. The static inflate methods build
 * the tree from R.layout.fragment_recurring_expense and hand its root to bind. bind finds twenty
 * required descendants by id and passes them, with the root cast to FrameLayout, to the private
 * constructor. Callers then reach every view through the public final fields and reach the root
 * through getRoot. If the layout lacks any of those ids, bind throws rather than returning a
 * partly filled binding.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import gardeto.co.splitexpenses.R;

/**
 * Every field is final and set once in the constructor, so a binding keeps pointing at the same
 * view objects for as long as it exists.
 */
public final class FragmentRecurringExpenseBinding implements ViewBinding {
  /**
   * The inflated root itself. It is kept private and exposed only through getRoot, which narrows
   * the ViewBinding return type to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Calendar widget from the MaterialCalendarView library, found under
   * R.id.dayEveryMonthCalendarView. The binding only holds it and sets no dates or listeners.
   */
  @NonNull
  public final MaterialCalendarView dayEveryMonthCalendarView;

  @NonNull
  public final RecyclerView daysEveryWeekDayEveryMonthRecyclerView;

  @NonNull
  public final LinearLayout everyMonthLL;

  @NonNull
  public final RecyclerView everyMonthRepeatRecyclerView;

  @NonNull
  public final LinearLayout everyWeekDayEveryMonthLL;

  @NonNull
  public final LinearLayout everyWeekLL;

  @NonNull
  public final RecyclerView everyWeekRecyclerView;

  @NonNull
  public final TextView everyWeekWhenTV;

  @NonNull
  public final LinearLayout everyXEveryMonthLL;

  @NonNull
  public final LinearLayout fornightlyLL;

  @NonNull
  public final RecyclerView fornightlyRecyclerView;

  @NonNull
  public final LinearLayout noRepeatLL;

  @NonNull
  public final RecyclerView optionsEveryWeekDayEveryMonthRecyclerView;

  @NonNull
  public final RecyclerView repeatRecyclerView;

  @NonNull
  public final TextView repeatTV;

  @NonNull
  public final Button saveBtn;

  /**
   * Filled from R.id.step2_ll. The field name is the camel-case form of that snake_case id, while
   * most other fields here carry their id's name unchanged.
   */
  @NonNull
  public final LinearLayout step2Ll;

  /**
   * A FrameLayout found by id among the root's descendants. It is a different view from rootView
   * even though both have the same class.
   */
  @NonNull
  public final FrameLayout topBar;

  @NonNull
  public final TextView whenEveryWeekDayEveryMonthsTV;

  @NonNull
  public final TextView whenFornightlyTV;

  /**
   * Private, so instances come only from bind, which passes views that were all found and
   * non-null. Many parameters share a type (six LinearLayouts, six RecyclerViews), so a swapped
   * argument would still compile; the order must match the call in bind.
   */
  private FragmentRecurringExpenseBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCalendarView dayEveryMonthCalendarView,
      @NonNull RecyclerView daysEveryWeekDayEveryMonthRecyclerView,
      @NonNull LinearLayout everyMonthLL, @NonNull RecyclerView everyMonthRepeatRecyclerView,
      @NonNull LinearLayout everyWeekDayEveryMonthLL, @NonNull LinearLayout everyWeekLL,
      @NonNull RecyclerView everyWeekRecyclerView, @NonNull TextView everyWeekWhenTV,
      @NonNull LinearLayout everyXEveryMonthLL, @NonNull LinearLayout fornightlyLL,
      @NonNull RecyclerView fornightlyRecyclerView, @NonNull LinearLayout noRepeatLL,
      @NonNull RecyclerView optionsEveryWeekDayEveryMonthRecyclerView,
      @NonNull RecyclerView repeatRecyclerView, @NonNull TextView repeatTV, @NonNull Button saveBtn,
      @NonNull LinearLayout step2Ll, @NonNull FrameLayout topBar,
      @NonNull TextView whenEveryWeekDayEveryMonthsTV, @NonNull TextView whenFornightlyTV) {
    this.rootView = rootView;
    this.dayEveryMonthCalendarView = dayEveryMonthCalendarView;
    this.daysEveryWeekDayEveryMonthRecyclerView = daysEveryWeekDayEveryMonthRecyclerView;
    this.everyMonthLL = everyMonthLL;
    this.everyMonthRepeatRecyclerView = everyMonthRepeatRecyclerView;
    this.everyWeekDayEveryMonthLL = everyWeekDayEveryMonthLL;
    this.everyWeekLL = everyWeekLL;
    this.everyWeekRecyclerView = everyWeekRecyclerView;
    this.everyWeekWhenTV = everyWeekWhenTV;
    this.everyXEveryMonthLL = everyXEveryMonthLL;
    this.fornightlyLL = fornightlyLL;
    this.fornightlyRecyclerView = fornightlyRecyclerView;
    this.noRepeatLL = noRepeatLL;
    this.optionsEveryWeekDayEveryMonthRecyclerView = optionsEveryWeekDayEveryMonthRecyclerView;
    this.repeatRecyclerView = repeatRecyclerView;
    this.repeatTV = repeatTV;
    this.saveBtn = saveBtn;
    this.step2Ll = step2Ll;
    this.topBar = topBar;
    this.whenEveryWeekDayEveryMonthsTV = whenEveryWeekDayEveryMonthsTV;
    this.whenFornightlyTV = whenFornightlyTV;
  }

  /**
   * Returns the exact view that bind received, so the caller gets the top of the tree rather than
   * any child.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the layout's root gets no parent-derived layout
   * params and the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static FragmentRecurringExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecurringExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, because with true the inflater returns the parent and
    // bind would search the wrong view. Passing parent still lets the inflater build matching
    // layout params for the root.
    View root = inflater.inflate(R.layout.fragment_recurring_expense, parent, false);
    // Attaching is done here instead, so a true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds all twenty ids. rootView must also be a FrameLayout, or
   * the cast at the end fails even after every lookup succeeds.
   */
  @NonNull
  public static FragmentRecurringExpenseBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    // Labeled block: a failed lookup breaks out past the return and leaves id holding the id that
    // was not found, which the code after the block then names.
    missingId: {
      id = R.id.dayEveryMonthCalendarView;
      // findChildViewById searches below rootView and returns null when no view has the id. Its
      // generic result is cast to the declared type on assignment, so a view of another class
      // under that id fails with a ClassCastException instead of reaching the null check.
      MaterialCalendarView dayEveryMonthCalendarView = ViewBindings.findChildViewById(rootView, id);
      if (dayEveryMonthCalendarView == null) {
        break missingId;
      }

      id = R.id.daysEveryWeekDayEveryMonthRecyclerView;
      RecyclerView daysEveryWeekDayEveryMonthRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (daysEveryWeekDayEveryMonthRecyclerView == null) {
        break missingId;
      }

      id = R.id.everyMonthLL;
      LinearLayout everyMonthLL = ViewBindings.findChildViewById(rootView, id);
      if (everyMonthLL == null) {
        break missingId;
      }

      id = R.id.everyMonthRepeatRecyclerView;
      RecyclerView everyMonthRepeatRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (everyMonthRepeatRecyclerView == null) {
        break missingId;
      }

      id = R.id.everyWeekDayEveryMonthLL;
      LinearLayout everyWeekDayEveryMonthLL = ViewBindings.findChildViewById(rootView, id);
      if (everyWeekDayEveryMonthLL == null) {
        break missingId;
      }

      id = R.id.everyWeekLL;
      LinearLayout everyWeekLL = ViewBindings.findChildViewById(rootView, id);
      if (everyWeekLL == null) {
        break missingId;
      }

      id = R.id.everyWeekRecyclerView;
      RecyclerView everyWeekRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (everyWeekRecyclerView == null) {
        break missingId;
      }

      id = R.id.everyWeekWhenTV;
      TextView everyWeekWhenTV = ViewBindings.findChildViewById(rootView, id);
      if (everyWeekWhenTV == null) {
        break missingId;
      }

      id = R.id.everyXEveryMonthLL;
      LinearLayout everyXEveryMonthLL = ViewBindings.findChildViewById(rootView, id);
      if (everyXEveryMonthLL == null) {
        break missingId;
      }

      id = R.id.fornightlyLL;
      LinearLayout fornightlyLL = ViewBindings.findChildViewById(rootView, id);
      if (fornightlyLL == null) {
        break missingId;
      }

      id = R.id.fornightlyRecyclerView;
      RecyclerView fornightlyRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fornightlyRecyclerView == null) {
        break missingId;
      }

      id = R.id.noRepeatLL;
      LinearLayout noRepeatLL = ViewBindings.findChildViewById(rootView, id);
      if (noRepeatLL == null) {
        break missingId;
      }

      id = R.id.optionsEveryWeekDayEveryMonthRecyclerView;
      RecyclerView optionsEveryWeekDayEveryMonthRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (optionsEveryWeekDayEveryMonthRecyclerView == null) {
        break missingId;
      }

      id = R.id.repeatRecyclerView;
      RecyclerView repeatRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (repeatRecyclerView == null) {
        break missingId;
      }

      id = R.id.repeatTV;
      TextView repeatTV = ViewBindings.findChildViewById(rootView, id);
      if (repeatTV == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      Button saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.step2_ll;
      LinearLayout step2Ll = ViewBindings.findChildViewById(rootView, id);
      if (step2Ll == null) {
        break missingId;
      }

      id = R.id.topBar;
      FrameLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.whenEveryWeekDayEveryMonthsTV;
      TextView whenEveryWeekDayEveryMonthsTV = ViewBindings.findChildViewById(rootView, id);
      if (whenEveryWeekDayEveryMonthsTV == null) {
        break missingId;
      }

      id = R.id.whenFornightlyTV;
      TextView whenFornightlyTV = ViewBindings.findChildViewById(rootView, id);
      if (whenFornightlyTV == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned views. The FrameLayout cast here is the one
      // point where a root of another class fails.
      return new FragmentRecurringExpenseBinding((FrameLayout) rootView,
          dayEveryMonthCalendarView, daysEveryWeekDayEveryMonthRecyclerView, everyMonthLL,
          everyMonthRepeatRecyclerView, everyWeekDayEveryMonthLL, everyWeekLL, everyWeekRecyclerView,
          everyWeekWhenTV, everyXEveryMonthLL, fornightlyLL, fornightlyRecyclerView, noRepeatLL,
          optionsEveryWeekDayEveryMonthRecyclerView, repeatRecyclerView, repeatTV, saveBtn, step2Ll,
          topBar, whenEveryWeekDayEveryMonthsTV, whenFornightlyTV);
    }
    // getResourceName turns the numeric id back into its package:type/entry name. For example, a
    // layout with no save button yields a message ending in "id/saveBtn". Only the first missing
    // id in lookup order is reported, even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
