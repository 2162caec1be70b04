/*
 * Shows a notice dialog with a title and an HTML message over the session's current activity. The
 * dialog is its own Callback<String>: links clicked in the message come to onResult and are handed
 * to AgreementLinkHandler. setupFrame wires the close icon and then calls setupContent; initView
 * fills the title and message when they are not empty.
 */
package cn.m4399.operate.account.notice;

import android.view.View;

import cn.m4399.operate.component.AgreementLinkHandler;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.TextUtil;
import cn.m4399.operate.support.app.AbsDialog;

public class NoticeDialog extends AbsDialog implements Callback<String> {
  private final String title;
  private String message;

  public NoticeDialog(final String title, final String message) {
    super(SdkSession.getInstance().getActivity(),
        new AbsDialog.Options()
            .width(ResUtils.dimen("m4399_dialog_width_medium"))
            .layout(ResUtils.layout("m4399_ope_notice_main_dialog"))
            .theme(ResUtils.style("m4399.Operate.Theme.Dialog.Content.Translucent")));
    this.title = title;
    this.message = message;
  }

  @Override
  public void onResult(AlResult<String> result) {
    // result.data() is the clicked link value, handled with the session activity and this dialog.
    AgreementLinkHandler.handle(SdkSession.getInstance().getActivity(), this, result.data());
  }

  @Override
  protected void setupFrame() {
    setOnClick(
        ResUtils.id("m4399_ope_id_base_dialog_iv_close"),
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismiss();
          }
        });
    setupContent();
  }

  @Override
  protected void initView() {
    AlignTextView textView = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_title"));
    // An empty title leaves the title view as the layout defines it.
    if (TextUtil.notEmpty(title)) {
      textView.setContent(title, ResUtils.color("m4399_ope_color_333333"), 4, 16);
    }

    if (TextUtil.notEmpty(message)) {
      // Only CRLF pairs become <br/> so line breaks survive HTML rendering; a lone "\n" stays as
      // it is.
      message = message.replace("\r\n", "<br/>");
      textView = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_message"));
      textView.setContent(message, ResUtils.color("m4399_ope_color_666666"), 3, 14);
      // Link clicks in the message call this dialog's onResult.
      textView.setOnALabelClick(this);
    }
  }
}
