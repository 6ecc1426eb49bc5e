/*
 * Starts the system contact picker for the page and answers at once with a success result. That
 * result only says the picker was opened; the chosen contact reaches the page later, through the
 * activity result and not through this return value.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.content.Intent;
import android.provider.ContactsContract;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.result.ResultUtil;

/** The address book ("contactsBridge"): openAddressBook() lets the user pick a contact; the page's
 *  onActivityResult (request 6) raises successOpenAddressBook("name:number"). */
public class ContactsBridge extends BaseBridge {
    public ContactsBridge(BaseActivity context) {
        super(context);
    }

    public String openAddressBook() {
        context.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 6);
        return ResultUtil.getSuccessResult().toJSONString();
    }
}
