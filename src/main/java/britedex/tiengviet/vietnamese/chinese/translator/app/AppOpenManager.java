/*
 * Declares an empty public class with no fields or methods.
 */
package britedex.tiengviet.vietnamese.chinese.translator.app;

public class AppOpenManager {
}
