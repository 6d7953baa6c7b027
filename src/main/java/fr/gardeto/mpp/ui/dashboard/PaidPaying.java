package fr.gardeto.mpp.ui.dashboard;

/**
 * Which side of an expense the split screen edits: {@code paying} the users who paid it,
 * {@code paid} the users it was paid for.
 */
public enum PaidPaying {
  paid,
  paying
}
