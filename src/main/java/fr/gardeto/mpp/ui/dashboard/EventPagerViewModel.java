package fr.gardeto.mpp.ui.dashboard;

import androidx.lifecycle.ViewModel;

import gardeto.co.splitexpenses.Datas.ABFEvent;

/**
 * The event an event screen shows, shared by the screen and its tabs and popups. It stays unset (null)
 * until the screen sets it.
 */
public class EventPagerViewModel extends ViewModel {
  private ABFEvent event;

  public ABFEvent getEvent() {
    return event;
  }

  public void setEvent(ABFEvent event) {
    this.event = event;
  }
}
