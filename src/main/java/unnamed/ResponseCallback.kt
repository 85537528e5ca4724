package unnamed

/**
 * Shared singleton that discards any HttpResponse it receives and has no side effects.
 */
object ResponseCallback : (HttpResponse) -> Unit {
  override fun invoke(p1: HttpResponse) {}
}
