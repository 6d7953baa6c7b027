package fr.gardeto.mpp.ui.dashboard;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import gardeto.co.splitexpenses.Datas.ABFEvent;
import gardeto.co.splitexpenses.Datas.ABFExpense;

/**
 * The expense being edited and its event, and the side of the expense that the split screen edits.
 * The split screen works on copies of that side's users and amounts; its Save writes them back to the
 * expense, and leaving it any other way keeps the expense as it was.
 */
public class ExpenseDetailsViewModel extends ViewModel {
  private ABFEvent event;
  private ABFExpense expense;
  private PaidPaying paidOrPaying = PaidPaying.paying;
  private List<String> paidOrPayingArray = new ArrayList<>();
  private HashMap<String, Double> paidOrPayingAdvanced = new HashMap<>();

  public ABFEvent getEvent() {
    return event;
  }

  public void setEvent(ABFEvent event) {
    this.event = event;
  }

  public ABFExpense getExpense() {
    return expense;
  }

  public void setExpense(ABFExpense expense) {
    this.expense = expense;
  }

  public PaidPaying getPaidOrPaying() {
    return paidOrPaying;
  }

  public void setPaidOrPaying(PaidPaying paidOrPaying) {
    this.paidOrPaying = paidOrPaying;
  }

  public List<String> getPaidOrPayingArray() {
    return paidOrPayingArray;
  }

  public void setPaidOrPayingArray(List<String> paidOrPayingArray) {
    this.paidOrPayingArray = new ArrayList<>(paidOrPayingArray);
  }

  public HashMap<String, Double> getPaidOrPayingAdvanced() {
    return paidOrPayingAdvanced;
  }

  public void setPaidOrPayingAdvanced(HashMap<String, Double> paidOrPayingAdvanced) {
    this.paidOrPayingAdvanced = new HashMap<>(paidOrPayingAdvanced);
  }
}
