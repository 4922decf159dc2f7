/*
 * Stand-in for the Zendesk support SDK's Help Center section item (the SDK is not used here).
 */
package zendesk.support;

public class SectionItem {
}
