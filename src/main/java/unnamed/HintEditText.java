/*
 * Edit text that, when an input method connects and no hint is already set, walks up the parent
 * views to the first one implementing WithHint and hands that hint to the input method through
 * EditorInfo.hintText.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class HintEditText extends android.support.v7.widget.AppCompatEditText
{
    public HintEditText(Context context)
    {
      super(context);
    }
      

      
    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorinfo)
    {
      InputConnection connection = super.onCreateInputConnection(editorinfo);
      // A null connection or an existing hint returns at once, so a hint that is already set is
      // never overwritten.
      if (connection == null || editorinfo.hintText != null) return connection;
        
      ViewParent temp = getParent();
      // The walk ends at the first parent that is not a View; with no WithHint ancestor, hintText
      // stays null.
      while (temp instanceof View)
      {
        if (temp instanceof android.support.v7.widget.WithHint)
        {
          editorinfo.hintText = ((android.support.v7.widget.WithHint)temp).getHint();
          break;
        }
        else
        {
          temp = temp.getParent();
        }
      }
      
      return connection;
    }
}
