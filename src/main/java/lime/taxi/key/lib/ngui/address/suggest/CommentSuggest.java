/*
 * Suggest item that shows free comment text as its only line, with no icon, and never favourited.
 */
package lime.taxi.key.lib.ngui.address.suggest;

/**
 * Part of suggest list item containing a comment
 */
public class CommentSuggest extends SuggestPart {
    String comment;

    public CommentSuggest(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public Integer getIcon() {
        return null;
    }

    @Override
    public String getFirstLine() {
        // The stored comment as given, so a null comment gives a null first line.
        return getComment();
    }

    @Override
    public String getSecondLine() {
        return null;
    }

    @Override
    public boolean isFavorited() {
        return false;
    }
}
