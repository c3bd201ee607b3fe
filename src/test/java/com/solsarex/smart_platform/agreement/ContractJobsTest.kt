/*
 * Drives the contract module through the UI and checks the list tabs, the detail, its files and
 * the data behind each row. ContractJobs holds the shared steps: openContracts logs in and opens
 * AgreementListActivity, and page, list, rows and nos then find an AgreementFragment by its
 * mState. The tests use -2 for the 全部 tab, 0 for drafts, 2 for running contracts, 6 for voided
 * ones and -1 for the tab where newly saved contracts appear. openContract and tab go one level
 * deeper, into AgreementDetailActivity and its fragments. Within a test the steps depend on their
 * order, because each one changes the data that the next one reads.
 */
package com.solsarex.smart_platform.agreement

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.solsarex.smart_platform.entity.AgreementEntity
import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.ui.module.agreement.AgreementDetailActivity
import com.solsarex.smart_platform.ui.module.agreement.AgreementFilterActivity
import com.solsarex.smart_platform.ui.module.agreement.AgreementFragment
import com.solsarex.smart_platform.ui.module.agreement.AgreementListActivity
import com.solsarex.smart_platform.ui.module.agreement.add.AddAgreementActivity
import com.solsarex.smart_platform.ui.module.agreement.detail.ContentFragment
import com.solsarex.smart_platform.ui.module.agreement.detail.FeeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.Calendar

/**
 * Contracts (menu 68): list, view, void / delete / submit, the three-step wizard, downloads, deposit.
 * Each class below has a backend of its own (the stand-in starts afresh per test class).
 */
abstract class ContractJobs : AppTest() {
    /**
     * Created on first access, so it wraps the phone of the running test.
     */
    protected val f by lazy { Fingers(phone) }

    /**
     * The prompt after login may be absent, so it is tapped only when found; the returned activity
     * is the one now on top.
     */
    protected fun openContracts(): AgreementListActivity {
        login(STAFF)
        phone.findText("以后再说")?.let { phone.click(it) }
        phone.click("合同管理")
        return phone.activity(AgreementListActivity::class.java)
    }

    /**
     * Requires AgreementListActivity to be open; first throws if no tab fragment has this mState.
     */
    protected fun page(state: Int): AgreementFragment = phone.activity(AgreementListActivity::class.java)
        .supportFragmentManager.fragments.filterIsInstance<AgreementFragment>().first { it.mState == state }

    /**
     * The fragment's view must already be created, or the !! throws.
     */
    protected fun list(state: Int) = page(state).view!!.findViewById<RecyclerView>(f.id("recycler_view"))

    /**
     * The adapter's data holds rows that are off screen too, so sizes and lookups do not depend on
     * scrolling.
     */
    protected fun rows(state: Int): List<AgreementEntity> = page(state).adapter.data

    protected fun nos(state: Int) = rows(state).map { it.contractNo }

    /** Opens a contract of the 全部 tab, as a tap on its row does. */
    protected fun openContract(no: String): AgreementDetailActivity {
        // Fingers.row scrolls the 全部 list until a row shows the number, so the 全部 tab must be the
        // one that holds it.
        phone.click(f.row(list(-2), no))
        return phone.activity(AgreementDetailActivity::class.java)
    }

    /** The detail's fragment of this class, as it is shown. */
    protected fun tab(cls: Class<out Fragment>): View = phone.activity(AgreementDetailActivity::class.java)
        .supportFragmentManager.fragments.first { cls.isInstance(it) }.view!!
}

class ContractListTest : ContractJobs() {
    @Test
    fun listsContractsByTabSearchesAndFilters() {
        openContracts()
        // The 全部 tab holds all nine contracts, while the other tabs each hold only the numbers of
        // their own state.
        assertEquals(9, rows(-2).size)
        assertEquals(listOf("HT20240001", "HT20240009"), nos(-1))
        assertEquals(listOf("HT20240005"), nos(0))
        assertEquals(listOf("HT20240002", "HT20240008"), nos(2))

        phone.type("et_search", "A1-03")
        // Advancing the clock gives the search triggered by typing time to run before the list is
        // read.
        phone.pass(600)
        assertEquals(listOf("HT20240003"), nos(-2))
        // The search is cleared so the filter below starts from the full list.
        phone.type("et_search", "")
        phone.pass(600)

        // Merchant and a signing-date range of one year (a range over two years is refused).
        phone.click("tv_filter")
        phone.activity(AgreementFilterActivity::class.java)
        phone.click("view_merchant")
        phone.click("田园鲜蔬")
        assertEquals("田园鲜蔬", f.text("tv_merchant"))
        phone.click("view_date")
        // The year is taken from the device clock, so the chosen start always lies in another
        // calendar year than the current one, whatever day the test runs on.
        val lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1
        f.pickDate(lastYear, 12, 1)
        assertEquals("只能查询同一年的时间范围", f.toast())
        // After the refusal the picker is still on screen; turnPicker sets the start without
        // confirming, and the confirm only comes with the end date.
        f.turnPicker(2024, 5, 10)
        phone.click("tv_end_date")
        f.pickDate(2024, 5, 14)
        // The range is shown as start and end joined by a dash with two spaces on each side.
        assertEquals("2024-05-10  -  2024-05-14", f.text("tv_date"))
        phone.click("tv_confirm")
        assertEquals(listOf("HT20240002"), nos(-2))

        // Stalls: the B area and its regions, in place of merchant and dates.
        phone.click("tv_filter")
        phone.click("tv_reset")
        phone.click("view_stall")
        // The stall checkbox only reacts to a pressed finger, so it gets a real down and up touch
        // inside the row that shows B区.
        f.tap(phone.find("recycler_view")!!.let { f.row(it as RecyclerView, "B区") }.findViewById(f.id("checkbox")))
        phone.click("tv_ok")
        assertTrue(f.text("tv_stall_name").startsWith("B区"))
        phone.click("tv_confirm")
        // Sorted because only which contracts match is asserted, not their order.
        assertEquals(listOf("HT20240006", "HT20240007", "HT20240008"), nos(-2).sorted())
    }

}

class ContractViewTest : ContractJobs() {
    @Test
    fun viewsAContractsInfoFeesAndText() {
        openContracts()
        openContract("HT20240001")
        assertEquals("HT20240001", f.text("tv_order_no"))
        // The cycle is shown as a count of months.
        assertEquals("12月", f.text("tv_cycle"))
        assertEquals("绿源蔬菜", f.text("tv_shop_name"))
        phone.click("费用条款")
        val fees = tab(FeeFragment::class.java)
        // The fee list of this contract has a single term.
        assertEquals(1, fees.findViewById<RecyclerView>(f.id("rv_fee")).adapter!!.itemCount)
        assertEquals("¥3000", f.text("tv_bond"))
        phone.click("合同文本")
        val content = tab(ContentFragment::class.java)
        // The text file's name joins the template, the shop and the contract number.
        assertEquals("标准租赁模板_绿源蔬菜_HT20240001.docx", content.findViewById<TextView>(f.id("tv_name")).text.toString())
        // The site photo is listed as an attachment under the text.
        assertTrue(f.inside(content, "现场照片") != null)
    }

    @Test
    fun showsTheDepositBill() {
        openContracts()
        openContract("HT20240001")
        phone.click("保证金")
        // The whole deposit is paid and due to be refunded, with nothing refunded yet.
        assertEquals("¥3000", f.text("tv_actual_amount"))
        assertEquals("¥3000", f.text("tv_treat_refund"))
        assertEquals("¥0", f.text("tv_actual_refund"))
    }

    @Test
    fun downloadsTheContractTextAndAnAttachmentToAViewer() {
        openContracts()
        openContract("HT20240001")
        phone.click("合同文本")
        val content = tab(ContentFragment::class.java)
        phone.click(content.findViewById<View>(f.id("tv_download")))
        // phone.outside holds the intents that leave the app; the last one is the viewer opened
        // for the download.
        var view = phone.outside.last()
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The file is shared through the app's FileProvider authority, and the read grant lets the
        // outside viewer open it.
        assertEquals("com.solsarex.smart_platform.fileProvider", view.data!!.authority)
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", view.type)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val dir = phone.app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS)
        // The download is written to the app's external downloads directory under the name shown
        // in the list.
        assertEquals("%PDF-1.1 stand-in contract text", File(dir, "标准租赁模板_绿源蔬菜_HT20240001.docx").readText())

        // The attachment has its own 下载 button in its row, which leads to a second viewer intent,
        // this time for the image.
        f.clickInRow(content.findViewById(f.id("recycler")), "现场照片", "下载")
        view = phone.outside.last()
        assertEquals("image/png", view.type)
        assertTrue(view.data!!.path!!.endsWith("现场照片.png"))
        assertTrue(File(dir, "现场照片.png").length() > 0)
    }
}

class ContractStateTest : ContractJobs() {
    @Test
    fun voidsFromTheListDeletesADraftAndSubmitsForApproval() {
        openContracts()
        // Void from the row's buttons.
        phone.click("正常执行")
        f.clickInRow(list(2), "HT20240002", "作废")
        phone.click("tv_complete")
        assertEquals("操作成功", f.toast())
        // The voided contract leaves the running tab; the voided tab, state 6, is pulled so it
        // reloads and then lists it.
        assertEquals(listOf("HT20240008"), nos(2))
        f.pull(list(6))
        assertTrue("HT20240002" in nos(6))

        // Delete the draft from its detail; the list, pulled, no longer has it.
        phone.click("全部")
        openContract("HT20240005")
        // Deleting asks for confirmation first; tv_complete accepts it.
        phone.click("删除")
        phone.click("tv_complete")
        assertEquals("操作成功", f.toast())
        // After the delete the detail is closed and the list is on top again.
        phone.activity(AgreementListActivity::class.java)
        f.pull(list(-2))
        assertFalse("HT20240005" in nos(-2))

        // Submit for approval: the detail now offers 签订审批, the list shows the badge.
        openContract("HT20240001")
        phone.click("提交审批")
        phone.click("tv_complete")
        assertEquals("操作成功", f.toast())
        // The detail now shows the approval badge.
        assertEquals(View.VISIBLE, phone.find("iv_state")?.visibility)
        phone.click("签订审批")
        assertEquals("待审批", f.text("tv_state"))
        // Two backs leave the approval detail and then the contract detail.
        phone.back()
        phone.back()
        f.pull(list(-2))
        // approveState "0" marks a contract waiting for approval, which also turns on the state
        // label in its row.
        assertEquals("0", rows(-2).first { it.contractNo == "HT20240001" }.approveState)
        assertEquals(View.VISIBLE, f.row(list(-2), "HT20240001").findViewById<View>(f.id("tv_agreement_state")).visibility)
    }

}

class ContractWizardTest : ContractJobs() {
    /** Step one of the wizard, filled as a user does: lessee, staff, a property, dates. */
    private fun fillInfo(property: String, start: Triple<Int, Int, Int>) {
        phone.type("edit_contract_name", "新签租赁合同")
        phone.click("view_add_property")
        phone.click(property)
        phone.click("tv_btn")
        phone.click("view_date")
        f.pickDate(2024, 6, 20)
        phone.type("etv_cycle", "1")
        phone.pass(600)
        phone.click("view_start_date")
        f.pickDate(start.first, start.second, start.third)
        phone.click("view_follow")
        phone.click("张管理")
        phone.click("view_sign_admin")
        phone.click("张管理")
        phone.click("rl_shope")
        phone.click("绿源蔬菜")
    }

    @Test
    fun createsAContractWithTheWizard() {
        openContracts()
        phone.click("img_add")
        phone.activity(AddAgreementActivity::class.java)
        // A harmless slip: no property chosen.
        phone.click("tv_next")
        // Next with no property is refused with a toast, and the wizard stays on step one.
        assertEquals("请选择租赁物业", f.toast())

        fillInfo("A1-02", Triple(2024, 7, 1))
        // The end date is derived from the start and a cycle of 1: it falls on the day before the
        // same date one year later.
        assertEquals("2025-06-30", f.text("tv_end_date"))
        // Picking that end date gives back the same start date.
        phone.click("view_end_date")
        // The derivation also runs backwards, so confirming that end date sets the start date to
        // the same value it already had.
        f.pickDate(2025, 6, 30)
        assertEquals("2024-07-01", f.text("tv_start_date"))
        // The phone number is filled in from the chosen shop.
        assertEquals("13900000001", f.text("edit_phone"))
        // The wizard assigns the number itself; it is kept so the saved contract can be found
        // again in the list.
        val no = f.text("tv_no")
        // A1-02 is let to another seller in those dates: the check asks first.
        phone.click("tv_next")
        assertTrue(phone.findText("此物业已有绑定其它商家，通过合同将会变更商家，确定是否变更?") != null)
        // Accepting the change of shop lets the wizard go on to the fee step.
        phone.click("tv_complete")

        // Fees: a monthly rent, a bond, a rent-free period and a yearly increment.
        phone.click("view_add_fee")
        phone.click("view_name"); phone.click("租金")
        phone.click("view_cycle"); phone.click("按月")
        phone.click("view_cal_type"); phone.click("按固定费用")
        phone.click("view_type"); phone.click("按合同")
        phone.type("etv_price", "1000")
        phone.click("tv_confirm")
        phone.click("view_add_bond")
        phone.click("view_type"); phone.click("按合同")
        phone.type("etv_price", "3000")
        phone.click("tv_confirm")
        phone.click("view_add_preferential")
        phone.click("view_name"); phone.click("免租期")
        phone.click("view_relative"); phone.click("租金")
        phone.click("view_start_date"); f.pickDate(2024, 7, 1)
        phone.click("view_end_date"); f.pickDate(2024, 7, 15)
        phone.click("tv_confirm")
        phone.click("view_add_fee_increment")
        phone.click("view_type"); phone.click("账单金额")
        phone.type("edit_money", "50")
        phone.click("view_date"); f.pickDate(2025, 1, 1)
        phone.click("view_linked"); phone.click("租金")
        phone.click("tv_confirm")
        // After the last dialog the wizard must be on top again before its next step.
        phone.activity(AddAgreementActivity::class.java)
        phone.click("tv_next")

        // Text: a template and a photo as attachment.
        phone.click("view_model"); phone.click("标准租赁模板")
        phone.click("view_add")
        phone.click("从相册选择")
        phone.pickPicture("site.png")
        // The picked picture appears as an attachment row whose text starts with its file name.
        assertTrue(phone.texts().any { it.startsWith("site.png") })
        phone.click("tv_save")
        assertEquals("保存成功", f.toast())

        // Pulled so that the list reloads and includes the contract that was just saved.
        f.pull(list(-2))
        val saved = rows(-2).first { it.contractNo == no }
        // A contract saved by the wizard gets contractState "-1".
        assertEquals("-1", saved.contractState)
        assertEquals("新签租赁合同", saved.contractName)
        openContract(no)
        // Computed from the terms: twelve months' rent and the bond, less the rent of 15 of July's 31 days.
        assertEquals("￥14516.13", f.text("tv_amount"))
        assertEquals("A1-02合同", f.text("tv_type"))
        phone.click("费用条款")
        val fees = tab(FeeFragment::class.java)
        for ((id, n) in listOf("rv_fee" to 1, "rv_bond" to 1, "rv_preferential" to 1, "rv_fee_increment" to 1)) {
            assertEquals(id, n, fees.findViewById<RecyclerView>(f.id(id)).adapter!!.itemCount)
        }
        // The rent term totals twelve months of 1000, which is 12000.
        assertTrue(f.inside(fees, "¥12000") != null)
        assertEquals("¥3000", f.text("tv_bond"))
        // The rent-free reduction is 1000 × 15 / 31 = 483.870…, rounded to 483.87, and 12000 +
        // 3000 − 483.87 gives the 14516.13 checked above.
        assertEquals("¥483.87", f.text("tv_total_derate"))

        // A signed contract's fourth action, void, sits under 更多.
        phone.click("更多")
        phone.click("作废")
        phone.click("tv_complete")
        assertEquals("操作成功", f.toast())
        phone.activity(AgreementListActivity::class.java)
        f.pull(list(6))
        // The voided contract then appears in the tab of state 6.
        assertTrue(no in nos(6))
    }


    @Test
    fun savesADraftFromTheToolbar() {
        openContracts()
        phone.click("img_add")
        phone.type("edit_contract_name", "未完成的合同")
        val no = f.text("tv_no")
        // The toolbar button saves what is filled in so far as a draft, without going through the
        // other steps.
        phone.click("view_right")
        assertEquals("保存成功", f.toast())
        phone.click("草稿")
        f.pull(list(0))
        // The draft is found in the draft tab by the number the wizard gave it.
        assertEquals("未完成的合同", rows(0).first { it.contractNo == no }.contractName)
    }
}

class ContractCopyEditChangeTest : ContractJobs() {
    /** Steps through a wizard opened on a stored contract and saves it. */
    private fun saveThroughTheWizard(newName: String? = null) {
        phone.activity(AddAgreementActivity::class.java)
        newName?.let { phone.type("edit_contract_name", it) }
        phone.click("tv_next")
        // The same seller keeps its property: the date check lets it through without asking.
        assertTrue(phone.findText("此物业已有绑定其它商家，通过合同将会变更商家，确定是否变更?") == null)
        phone.click("tv_next")
        phone.click("tv_save")
        assertEquals("保存成功", f.toast())
    }

    @Test
    fun copiesEditsAndChangesContracts() {
        openContracts()
        // Copy from the row's buttons: a new contract under a new number.
        phone.click("正常执行")
        // Copying opens the wizard with a fresh number, and the saved copy keeps the original's
        // name.
        f.clickInRow(list(2), "HT20240002", "复制")
        val copyNo = f.text("tv_no")
        saveThroughTheWizard()
        f.pull(list(-1))
        assertEquals("田园鲜蔬租赁合同", rows(-1).first { it.contractNo == copyNo }.contractName)

        // Edit the draft: it keeps its number and is signed.
        phone.click("草稿")
        // Editing a draft keeps its number, and after saving it moves into the tab of state -1.
        f.clickInRow(list(0), "HT20240005", "编辑")
        assertEquals("HT20240005", f.text("tv_no"))
        saveThroughTheWizard("四季果业新合同")
        f.pull(list(-1))
        assertEquals("四季果业新合同", rows(-1).first { it.contractNo == "HT20240005" }.contractName)

        // Change a running contract from its detail: a new version under the same number.
        phone.click("全部")
        openContract("HT20240008")
        phone.click("变更")
        assertEquals("HT20240008", f.text("tv_no"))
        saveThroughTheWizard()
        phone.activity(AgreementListActivity::class.java)
        f.pull(list(-2))
        // A change saves a new version under the same number, so the list holds two rows for it:
        // the new one with state "-1" beside the running one with "2".
        assertEquals(listOf("-1", "2"), rows(-2).filter { it.contractNo == "HT20240008" }.map { it.contractState })
    }
}
