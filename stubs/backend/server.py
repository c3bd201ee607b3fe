#!/usr/bin/env python3
"""Stand-in for the app's REST backend (the "zmd-*" services behind service/*Api.kt) and for the
plate-recognition web service that CommonService.getCarNumberInfo calls.

The real backend can't be had, so this plain program lets the app run on this machine: it answers
every path the Apis declare in the envelope the app's ResponseData reads
({"code": 200, "msg": "success", "data": ...}), checks the login against its users and hands out a
token, keeps records per collection in memory (seeded from seed.json beside it), returns pages of
them as the request's pageNum/pageSize ask with the request's filter fields applied, finds one by
the id or number in the path or query, and stores what add/edit/delete/state calls send, with the
names, amounts and linked records that later screens read (a refund's plate and sums, the approval
a submitted contract goes to, a saved meter reading's log record), so later reads show what a job
wrote. Figures, statistics and fees are computed from the records and the
request's fields (the "figure" op and the doc op's counts and totals; unit prices are held per
product or fee item in seed.json). Settings (menus, workbench, print settings, field config,
version, user buttons) are documents from seed.json, replaced or merged by the calls that edit them.
ROUTES below maps each path to one operation, a generic one or a figure named in FIGURES.

Run:  python3 stubs/backend/server.py --port 8080     (binds 127.0.0.1; --port 0 picks a free port)
The first stdout line is "listening on 127.0.0.1:PORT". Python 3 standard library only.
"""
import argparse
import base64
import calendar
import copy
import datetime
import hashlib
import json
import os
import re
import secrets
import sys
import threading
import time
import traceback
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

SEED = os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json")
OCR_PATH = "/rest/160601/ocr/ocr_vehicle_plate.json"
# No token needed: the login, the OCR service, and a forgotten password's SMS code and reset.
OPEN_PATHS = ("/zmd-auth/oauth/token", OCR_PATH, "/zmd-service-base/other/getSmsCode", "/zmd-user/adminUser/resetPassword")
PAGE_KEYS = ("pageNum", "page", "current")
SIZE_KEYS = ("pageSize", "size", "limit")
KEYWORD_KEYS = ("keyword", "key", "search", "word", "keyWord")

# ---------------------------------------------------------------------------------------------
# Route table: (method, path, op, collection-or-document, options).
#   list   page of a collection; request fields whose names match record fields filter it
#          (alias maps a request field to other record field(s), None drops it; where = fixed
#          filters; me = {record field: user field}; plain = whole filtered list, no paging;
#          wrap = key the page goes under; anyval = request
#          values that mean "all", e.g. state 0 on a tab that shows every state; range = {request
#          field: (">=" or "<=", record field[, "num"])} for date bounds ("num": amounts compared
#          as numbers); when = {request field: {its value: {record field: value or test}}}: the
#          filters a request value stands for, e.g. codes the records hold otherwise (MINE(user
#          field): the caller's, also in counts); counts =
#          {key of "other": {record field: value}}: "other" gets the number of records matching
#          each; order = record field the records are sorted by, e.g. unread messages (state 0)
#          before read ones)
#   get    one record, found by keys [(request field, record field)], ret = return one field
#   add    new record from the body (new id, num = (field, prefix) for a fresh number,
#          map renames body fields, set = fixed values, now = fields stamped with the time,
#          user = field that gets the caller's id, me = {record field: user field}: the caller's,
#          fresh = new id and number even if the body has them, as when a contract is copied; when = {request field: {its value: fixed
#          values}}, e.g. a draft's state; only = answer with these fields alone (also save/edit);
#          split = (list field, item field, value, other field):
#          the items with that value move to the other field; derive = {field: (list field, item
#          field)}: the items' values joined; touch = {document: {its field:
#          record field}} copies the new record's fields into a document, e.g. today's sign-in;
#          figure = the FIGURES function whose answer (fields) goes into the record, also edit; it
#          may add the records the request makes elsewhere, e.g. the approval a contract goes to;
#          step = (list field, text): a step appended to that list, as a repair order's progressVos
#          read it: the text, the time and the caller's name; "{field}" in the text is the record's
#          field, or the text is a function of the record; also edit)
#   save   edit the record the keys find, else add
#   edit   merge the body into the record the keys find (merge False: only map/set), set = state
#          values, check = {request field: record field} that must be equal, all = every match,
#          ret = return one field, reply = return a document instead, stamp = (list field,
#          id field): its items without an id get a fresh one, name = {request id field:
#          (collection, record field, field of the record the id finds[, its id field])}: the
#          name shown for an id the request sets (also add; a list of record fields instead copies
#          those fields of the record the id finds, e.g. a task's point), lookup = {field: (request
#          ids field, collection, record field)}: the names of the records the ids find, joined (or, with
#          {item field: record field} instead, one item per record)
#   delete remove the record the keys find
#   me / meedit   the caller's user record (read / change, same options as edit)
#   doc    a stored document (join = its ids looked up in a collection, mark = tree flags from
#          a stored id list, echo = request fields overlaid on the document's keys, counts =
#          {its field: {record field: value}}: the number of records of collection "of" matching,
#          or with ({record field: value}, what): those records ("list"), the first ("first") or
#          the sum of their field what; a value may be a test of the record's, e.g. this(10): a
#          date of today; me = {record field: user field}: only the caller's records count;
#          totals = {item id: (list path, request fields)}: the item's num is the total that
#          list route answers, as the list a home to-do opens shows it with the fields it sends by
#          default; a field given as a function of the store is worked out when counted)
#   putdoc replace (field = body path of the new value, value = fixed value) or merge a document;
#          back = answer with the document as stored
#   pick   copy the record the keys find into a document, answered with that record
#   clash  one of two answers: hit when a stored record other than the request's own shares a
#          value of the list field share, overlaps the request's range = (from field, to field)
#          and differs in each field of differ (records matching skip don't count), else miss
#   figure the answer the FIGURES function of that name computes from the records and the request
#   login, upload, ocr, version   the login, file upload, plate OCR and version check
# Any route: duty = the caller must be on duty (its user record's currState is not "0"), else
# the answer is code 409, which the app meets with its "立即上班" dialog.
# ---------------------------------------------------------------------------------------------
ID = [("id", "id")]


def REGION(field):
    """A region filter matches a record's own region or the top region it lies in."""
    return [field, "topRegionId"]


def today(size=10):
    return time.strftime("%Y-%m-%d")[:size]


class MINE(str):
    """A list's when or counts value: the caller's field of that name, e.g. MINE("id"): the caller's own records."""


def for_caller(where, user):
    """The filters with each MINE value made the caller's."""
    return {f: user.get(v) if isinstance(v, MINE) else v for f, v in where.items()}


def this(size):
    """A where test: the value is a date of today (size 10), this month (7) or this year (4)."""
    return lambda v: norm(v)[:size] == today(size)


ORDER = [("orderNo", "orderNo")]
BONDS = ("tolls", "tollId", "0", "bonds")  # the app sends a contract's bonds (tollId "0") among its tolls
# An entry registered without 交易区域 has its regions only in its batches.
ENTRY_REGION = REGION("actualRegionId") + ["batchVos.*.regionId"]
# A contract's property numbers (also its propertyName, as the seeds give it), regions from its properties.
PROPERTIES = {"proNo": ("proDetails", "code"), "propertyName": ("proDetails", "code"), "regionNo": ("proDetails", "regionId"),
              "regionId": ("proDetails", "regionId")}
# The home's to-dos that the stand-in's lists show, each counted as the list the to-do opens finds
# them: entries to audit, to charge, my repairs to finish, contracts yet to take effect. The entry
# lists send the user's regions by default (getCheckRegion), the fee list also its last seven days.
CHECK_REGIONS = lambda store: store.docs["checkRegion"]["regionIds"]
TODOS = {"1": ("/zmd-vehicle/vehicleEntry/list", {"states": ["0", "1"], "regionId": CHECK_REGIONS}),
         "2": ("/zmd-vehicle/vehicleEntry/paymentList", {"states": ["2"], "payState": "0", "notShowChargeZero": False, "regionId": CHECK_REGIONS,
                                                         "startDate": lambda store: shift(today(), -6) + " 00:00:00",
                                                         "endDate": lambda store: today() + " 23:59:59"}),
         "3": ("/zmd-admin/repair/queryOrderPageForRepairer", {"state": "1"}), "6": ("/zmd-property/contract/pageList", {"contractState": "1"})}
# A loading crew's home from the caller's orders: today's, those to finish (1 to take, 2 taken), the
# one under way, those done and unpaid (3) and the takings of those paid (4).
LOAD_HOME = {"todayOrderNumber": {"date": this(10)}, "toBeCompletedCount": {"orderState": ["1", "2"]},
             "toBeCompletedLists": ({"orderState": ["1", "2"]}, "list"), "underwayOrderInfo": ({"orderState": "2"}, "first"),
             "orderLists": ({"orderState": "3"}, "list"), "amountTobeCollected": ({"orderState": "3"}, "price"),
             "amountHasBeen": ({"orderState": "4"}, "price")}
# The names a repair order shows for the region, stall and repairer ids it is sent with.
REPAIR_NAMES = {"areaId": ("regions", "areaName", "regionName", "regionId"), "propertyId": ("stalls", "propertyName", "code"),
                "repairerId": ("users", "repairName", "nickName")}
# The repair lists' date filter (the app sends days) on the time an order was reported.
REPAIR_DATES = {"repairStartTime": (">=", "repairTime"), "repairEndTime": ("<=", "repairTime")}


def handled(rec):
    """A repair order's handling step: done (progress 2) or not possible (3), with its description."""
    outcome = {"2": "已完成", "3": "无法完成"}.get(norm(rec.get("progress")), "处理")
    return outcome + ("：" + rec["repairDesc"] if rec.get("repairDesc") else "")


ROUTES = [
    # --- UserApi
    ("POST", "/zmd-auth/oauth/token", "login", "users", {}),
    ("GET", "/zmd-user/adminUser/region", "doc", "checkRegion", {}),
    ("GET", "/zmd-user/adminUser/account", "list", "accounts", {"plain": 1, "where": {"used": True}}),
    ("GET", "/zmd-admin/sys-app-menu/getAllUserMenu", "list", "menus", {"plain": 1}),
    ("GET", "/zmd-admin/sys-app-menu/userWorkbench", "doc", "workbench", {"join": "menus"}),
    ("POST", "/zmd-admin/sys-app-menu/updateUserWorkbench", "putdoc", "workbench", {"field": "menuIds"}),
    ("GET", "/zmd-user/setting/getPrintSettings", "doc", "printSettings", {}),
    ("POST", "/zmd-user/setting/editPrintSetting", "putdoc", "printSettings", {}),
    ("GET", "/zmd-user/adminUser/getAdminUser", "me", "users", {}),
    ("POST", "/zmd-user/adminUser/editUserInfo", "meedit", "users", {"map": {"nickName": ["nickName", "nick_name"]}}),
    ("POST", "/zmd-user/adminUser/resetPassword", "edit", "users",
     {"keys": [("mobile", "mobile")], "merge": False, "map": {"newPassword": "password"}, "ret": None}),
    ("POST", "/zmd-user/adminUser/updatePassword", "meedit", "users",
     {"merge": False, "check": {"oldPassword": "password"}, "map": {"newPassword": "password"}, "ret": None}),
    ("POST", "/zmd-admin/admin/getPhotoVerificationCode", "doc", "photoCode", {}),
    ("POST", "/zmd-admin/admin/sendCodeForCancel", "add", "smsLog", {"user": "userId", "now": ["sendTime"]}),
    ("POST", "/zmd-admin/admin/cancelUser", "meedit", "users", {"merge": False, "set": {"cancelled": True}, "ret": None}),
    ("GET", "/zmd-admin/version-record/getEntrances", "version", "version", {}),
    ("GET", "/zmd-user/setting/getAccount", "list", "accounts", {"plain": 1}),
    ("PUT", "/zmd-user/setting/editAccount", "edit", "accounts", {"keys": ID}),
    ("GET", "/zmd-property/wis-region/getAll", "doc", "regionTree", {}),
    ("GET", "/zmd-user/setting/getRegion", "doc", "regionTree", {"mark": ("commonRegionIds", "regionId", "used")}),
    ("PUT", "/zmd-user/setting/editRegion", "putdoc", "commonRegionIds", {"field": "ids"}),
    ("POST", "/zmd-vehicle/prepare/appIndexNe", "figure", "home", {}),
    ("GET", "/zmd-vehicle/prepare/getButtonData", "doc", "buttonData", {}),
    ("GET", "/zmd-vehicle/prepare/appIndex", "doc", "homeData",
     {"of": "messages", "counts": {"msgNum": {"state": "0"}}, "me": {"userId": "id"}}),
    ("GET", "/zmd-vehicle/prepare/getPrepareTab", "doc", "prepareTab", {}),
    ("POST", "/zmd-vehicle/prepare/backlogMy", "doc", "plans", {"totals": TODOS}),
    # The caller's messages, as the token tells (the cold-storage home stores no user for userId).
    ("POST", "/zmd-admin/message/list", "list", "messages",
     {"me": {"userId": "id"}, "alias": {"roleType": None, "msgType": None, "userId": None}, "order": "state"}),
    ("POST", "/zmd-admin/message/updateState", "edit", "messages", {"keys": ID, "merge": False, "set": {"state": "1"}}),
    ("GET", "/zmd-service-base/other/getSmsCodeByUser", "add", "smsLog", {"user": "userId", "now": ["sendTime"]}),
    ("GET", "/zmd-service-base/other/getSmsCode", "add", "smsLog", {"now": ["sendTime"]}),
    ("GET", "/zmd-vehicle/shiftDuty/work", "meedit", "users", {"merge": False, "set": {"currState": "1"}, "ret": None}),
    ("POST", "/zmd-vehicle/shiftDuty/offWork", "meedit", "users", {"merge": False, "set": {"currState": "0"}, "ret": None}),
    # --- VehicleApi
    ("POST", "/zmd-vehicle/vehicleEntry/list", "list", "vehicles",
     {"alias": {"states": "state", "regionId": ENTRY_REGION, "userId": ["sellerId", "batchVos.*.sellerId"],
                "proId": "actualPropertyId", "productId": "batchVos.*.productDetailVos.*.productId"},
      "range": {"startDate": (">=", "enterTime"), "endDate": ("<=", "enterTime")}}),
    ("POST", "/zmd-vehicle/vehicleEntry/paymentList", "list", "vehicles",
     {"alias": {"states": "state", "regionId": ENTRY_REGION, "proId": "batchVos.*.entryTollDtos.*.tollTypeId",
                "productId": "batchVos.*.productDetailVos.*.productId"},
      "range": {"startDate": (">=", "enterTime"), "endDate": ("<=", "enterTime"), "payStartTime": (">=", "payTime"),
                "payEndTime": ("<=", "payTime"), "minAmount": (">=", "actual", "num"), "maxAmount": ("<=", "actual", "num")},
      "when": {"notShowChargeZero": {"true": {"actual": lambda v: num(v) != 0}}}}),
    ("GET", "/zmd-vehicle/vehicleEntry/getEntryInfo", "get", "vehicles", {"keys": ID}),
    ("GET", "/zmd-vehicle/vehicleEntry/getEntryInfoByOrderNo", "get", "vehicles", {"keys": ORDER}),
    ("POST", "/zmd-vehicle/vehicleEntry/reserveBatch", "save", "vehicles",
     {"keys": ORDER, "num": ("orderNo", "JC"), "set": {"state": "1"}, "now": ["enterTime", "reserveTime"], "only": ["orderNo"], "duty": 1,
      "me": {"enterUserId": "id", "enterUser": "nickName"}, "figure": "entered"}),
    ("POST", "/zmd-vehicle/vehicleEntry/reserveAudit", "edit", "vehicles",
     {"keys": ORDER, "set": {"state": "2", "payState": "0"}, "figure": "entered"}),
    ("POST", "/zmd-vehicle/vehicleEntry/reserveAuditVegetable", "edit", "vehicles",
     {"keys": ORDER, "set": {"state": "2", "payState": "0"}, "figure": "entrySums"}),
    ("POST", "/zmd-vehicle/vehicleEntry/reserveEdit", "edit", "vehicles", {"keys": ORDER, "figure": "entrySums"}),
    ("POST", "/zmd-vehicle/vehicleEntry/reserveEditVegetable", "edit", "vehicles", {"keys": ORDER, "figure": "entrySums"}),
    ("POST", "/zmd-vehicle/vehicleEntry/revokeEntrance", "edit", "vehicles", {"keys": ORDER, "map": {"note": "auditRemark"}, "merge": False, "set": {"state": "4"}}),
    ("POST", "/zmd-vehicle/vehicleEntry/saveWisBillsExplan", "edit", "vehicles", {"keys": ORDER, "set": {"wisState": "1"}}),
    ("GET", "/zmd-vehicle/wisSellerPrepare/getSimplePrepare", "get", "vehicles", {"keys": ORDER + ID}),
    ("POST", "/zmd-vehicle/wisSellerPrepare/editPrepareInfo", "edit", "vehicles", {"keys": [("prepareId", "id")]}),
    # --- FeeApi
    ("POST", "/zmd-vehicle/vehicleEntry/calculateCost", "figure", "entryFee", {}),
    ("POST", "/zmd-vehicle/vehicleEntry/editCost", "putdoc", "feeResult", {}),
    ("GET", "/zmd-vehicle/baseInfo/getOtherToll", "list", "feeTypes", {"plain": 1, "where": {"other": True}}),
    ("GET", "/zmd-vehicle/baseInfo/getAllToll", "list", "feeTypes", {"plain": 1}),
    ("POST", "/zmd-vehicle/vehicleEntry/addOtherToll2", "edit", "vehicles",
     {"keys": ORDER, "ret": "otherTolls", "stamp": ("otherTolls", "budgetId")}),
    ("GET", "/zmd-vehicle/wisPrepareBudget/list", "list", "feeModify", {"plain": 1}),
    ("GET", "/zmd-vehicle/vehicleEntry/getRefundPreData", "figure", "refundable", {}),
    ("POST", "/zmd-vehicle/vehicleEntry/payOrder", "edit", "vehicles",
     {"keys": ORDER, "merge": False, "map": {"payMethods": ["payInfo", "lastPays.lastPayAccount"], "batchNums": "lastPays.batchNums"},
      "set": {"payState": "1", "allowRefund": True}, "now": ["payTime"], "duty": 1, "figure": "entrySums"}),
    ("POST", "/zmd-order/wis-bill/NHPayQRCode", "doc", "payCode", {"echo": 1}),
    ("POST", "/zmd-order/payment/NHConfirmTrace", "edit", "vehicles",
     {"keys": ORDER, "merge": False, "map": {"batchNum": "lastPays.batchNums"}, "set": {"payState": "1", "allowRefund": True}, "now": ["payTime"],
      "reply": "payResult", "figure": "qrPaid"}),
    ("POST", "/zmd-vehicle/vehicleEntry/refund", "add", "refunds",
     {"num": ("refundId", "TK"), "set": {"state": "1", "stateName": "已退款"}, "now": ["createTime"],
      "name": {"accountId": ("accounts", "payNames", "accountName")}, "figure": "refunded"}),
    ("POST", "/zmd-vehicle/vehicleEntry/refundList", "list", "refunds", {}),
    ("GET", "/zmd-vehicle/vehicleEntry/refundDetails", "get", "refunds", {"keys": [("refundId", "refundId")]}),
    ("POST", "/zmd-vehicle/vehicleEntry/cancelRefund", "edit", "refunds",
     {"keys": [("refundId", "refundId")], "merge": False, "set": {"state": "2", "stateName": "已撤销"}, "figure": "refundsBack"}),
    # --- AgreementApi
    ("GET", "/zmd-user/public/getSellerAndOper", "list", "sellers", {"plain": 1}),
    ("GET", "/zmd-property/contract/getByNo", "get", "contracts", {"keys": [("contractNo", "contractNo")]}),
    ("POST", "/zmd-property/contract/deldelDraftContract/{id}", "delete", "contracts", {"keys": ID}),
    ("GET", "/zmd-service-base/other/contractType", "list", "contractTypes", {"plain": 1}),
    ("POST", "/zmd-property/contract/addContractForChange", "add", "contracts",
     {"fresh": 1, "set": {"contractState": "-1", "contractStateDesc": "签订", "approveState": "-1", "renew": False},
      "when": {"startApprove": {"true": {"approveState": "0"}}}, "split": BONDS, "derive": PROPERTIES, "figure": "contract"}),
    ("POST", "/zmd-property/contract/edit", "edit", "contracts",
     {"keys": ID, "when": {"complete": {"true": {"contractState": "-1", "contractStateDesc": "签订"}},
                           "startApprove": {"true": {"approveState": "0"}}}, "split": BONDS, "derive": PROPERTIES, "figure": "contract"}),
    ("GET", "/zmd-service-base/other/getTolls", "list", "tolls", {"plain": 1}),
    ("GET", "/zmd-property/public/getRegionByType", "list", "regions", {"plain": 1, "alias": {"type": None}}),
    ("GET", "/zmd-property/public/getPropertyByType", "list", "proDetails", {"plain": 1, "alias": {"type": None, "notShow": None}}),
    ("GET", "/zmd-service-base/other/proType", "doc", "proTypes", {}),
    ("GET", "/zmd-property/contract/get/{id}", "get", "contracts", {"keys": ID}),
    ("GET", "/zmd-admin/examineType/getAll", "list", "examineTypes", {"plain": 1, "alias": {"state": None}}),
    ("GET", "/zmd-admin/common/members", "list", "users", {"plain": 1}),
    # "1" (asks to confirm) when another live contract of a different seller holds one of the
    # requested properties in overlapping dates, else "2".
    ("POST", "/zmd-property/contract/validaDate", "clash", "contracts",
     {"share": "proIds", "range": ("contractRentalDate", "contractExpiryDate"), "differ": ["sellerId"],
      "skip": {"contractState": ["4", "5", "6"]}, "hit": {"state": "1"}, "miss": {"state": "2"}}),
    # A draft saved again (draftId) is updated in place; the contract number is the one the user gave.
    ("POST", "/zmd-property/contract/addContract", "save", "contracts",
     {"keys": [("draftId", "id")], "fresh": 1, "now": ["entryTime"],
      "set": {"contractState": "-1", "contractStateDesc": "签订", "approveState": "-1", "renew": False},
      "when": {"complete": {"false": {"contractState": "0", "contractStateDesc": "草稿"}}, "startApprove": {"true": {"approveState": "0"}}},
      "split": BONDS, "derive": PROPERTIES, "figure": "contract"}),
    ("POST", "/zmd-property/contract/pageList", "list", "contracts",
     {"alias": {"sellerIds": "sellerId", "regionId": REGION("regionId")},
      "range": {"startDate": (">=", "contractDate"), "endDate": ("<=", "contractDate")}}),
    ("GET", "/zmd-property/contract/getBondBillDetail/{id}", "get", "contracts", {"keys": ID, "ret": "bondBills"}),
    ("POST", "/zmd-property/contract/invalidContract/{id}", "edit", "contracts",
     {"keys": ID, "merge": False, "set": {"contractState": "6", "contractStateDesc": "已失效"}}),
    ("GET", "/zmd-property/contract/submitApproval", "edit", "contracts",
     {"keys": ID, "merge": False, "set": {"approveState": "0"}, "figure": "approval"}),
    ("POST", "/zmd-admin/wis-approve/pageList", "list", "approvals",
     {"alias": {"state": "tab", "examineState": "state", "approveId": "approverId", "adminId": "creatorId",
                "busnessTypeName": None, "approveName": None}, "wrap": "pageInfo",
      "range": {"applyStartTime": (">=", "createTime"), "applyEndTime": ("<=", "createTime"),
                "approveStartTime": (">=", "approveTime"), "approveEndTime": ("<=", "approveTime")},
      "anyval": {"state": ["3"]}, "when": {"state": {"3": {"creatorId": MINE("id")}}},  # 我的申请: what the caller started
      "counts": {"carbon_num": {"creatorId": MINE("id")}, "wait_num": {"tab": "1"}, "approved_num": {"tab": "2"}}}),
    ("POST", "/zmd-admin/wis-approve/wisApproveDetail", "get", "approvals", {"keys": [("approveNo", "approveNo")] + ID}),
    ("GET", "/zmd-admin/wis-approve/revokeApprover", "edit", "approvals",
     {"keys": ID, "merge": False, "set": {"state": "4", "stateOwn": "4", "tab": "2"}}),
    ("POST", "/zmd-admin/wis-approve/handleWisApprove", "edit", "approvals",
     {"keys": [("approveNo", "approveNo")], "map": {"state": ["state", "stateOwn"]}, "set": {"tab": "2"}, "now": ["approveTime"],
      "figure": "approved"}),
    ("GET", "/zmd-user/public/blurrySeller", "list", "sellers", {}),
    ("GET", "/zmd-admin/wis-approve/approverList", "list", "users", {"alias": {"type": None}}),
    ("POST", "/zmd-admin/wis-approve/updateWisApproveSeller", "edit", "approvals",
     {"keys": [("approveNo", "approveNo")], "map": {"sellerId": ["sellerId", "content.tenantId"], "shopName": ["shopName", "content.company"]}}),
    ("POST", "/zmd-property/contract/exportConTemplate", "get", "contracts", {"keys": ID, "ret": "template"}),
    # --- AllowanceApi
    ("GET", "/zmd-vehicle/baseInfo/getAllowanceUprice", "doc", "allowanceUnit", {}),
    ("POST", "/zmd-vehicle/buyUserEntrance/getAllowancePercentage", "doc", "allowanceRates", {}),
    ("POST", "/zmd-vehicle/buyUserEntrance/getHighAllowanceAmount", "doc", "highAllowanceAmount", {}),
    ("POST", "/zmd-vehicle/buyUserEntrance/getPaymentCode", "add", "smsLog", {"now": ["sendTime"]}),
    ("POST", "/zmd-vehicle/buyUserEntrance/recordImg", "edit", "allowances", {"keys": ID}),
    ("POST", "/zmd-vehicle/buyUserEntrance/smallSubmit", "add", "allowances",
     {"num": ("orderNo", "CG"), "set": {"type": "2", "carType": "2", "state": "3", "noSubsidy": False}, "now": ["enterTime", "exitTime"],
      "figure": "smallSubsidy"}),
    ("GET", "/zmd-vehicle/buyUserEntrance/getDetail", "get", "allowances", {"keys": ID + ORDER}),
    ("POST", "/zmd-vehicle/buyUserEntrance/register", "add", "allowances",
     {"num": ("orderNo", "CG"), "set": {"type": "1", "carType": "1", "state": "1", "noSubsidy": False}, "now": ["enterTime"],
      "duty": 1, "me": {"enterUser": "nickName"}, "figure": "allowanceUnit"}),
    ("GET", "/zmd-vehicle/buyUserEntrance/querySubsidy", "get", "allowances", {"keys": ORDER}),
    ("GET", "/zmd-vehicle/buyUserEntrance/queryPurchaseInfo", "get", "allowances", {"keys": ORDER}),
    ("GET", "/zmd-vehicle/buyUserEntrance/getCarInfo/{id}", "get", "bridges", {"keys": ID, "ret": "carInfo"}),
    ("POST", "/zmd-vehicle/buyUserEntrance/getCarWeight", "get", "bridges", {"keys": [("bwId", "id")], "ret": "carInfo"}),
    ("POST", "/zmd-vehicle/buyUserEntrance/addReceive", "add", "receives",
     {"num": ("receiveNo", "FF"), "map": {"subsidyList": "details"}, "set": {"state": "1"}, "now": ["createTime"], "figure": "payout"}),
    ("PUT", "/zmd-vehicle/buyUserEntrance/audit", "edit", "allowances",
     {"keys": ID, "set": {"state": "3"}, "now": ["exitTime"], "figure": "allowanceAudit"}),
    ("POST", "/zmd-vehicle/buyUserEntrance/getReceiveList", "list", "receives",
     {"anyval": {"state": ["0"]}, "range": {"startDate": (">=", "createTime"), "endDate": ("<=", "createTime")}}),
    ("GET", "/zmd-vehicle/buyUserEntrance/getReceiveDetail", "get", "receives", {"keys": [("receiveNo", "receiveNo")]}),
    ("GET", "/zmd-vehicle/baseInfo/getBws", "list", "bridges", {"plain": 1}),
    ("GET", "/zmd-vehicle/baseInfo/getCurrentBw", "doc", "currentBw", {}),
    ("POST", "/zmd-vehicle/baseInfo/bingBw/{id}", "pick", "bridges", {"keys": ID, "doc": "currentBw"}),
    ("POST", "/zmd-vehicle/buyUserEntrance/bindBuyUser", "edit", "allowances", {"keys": ID}),
    ("POST", "/zmd-vehicle/buyUserEntrance/querySubsidyReceived", "figure", "subsidyReceived", {}),
    ("POST", "/zmd-vehicle/baseInfo/getBwPush", "doc", "bwPush", {}),
    ("POST", "/zmd-vehicle/baseInfo/editBwPush", "putdoc", "bwPush", {"back": 1}),
    ("PUT", "/zmd-vehicle/buyUserEntrance/revokeReceive", "edit", "receives",
     {"keys": [("receiveNo", "receiveNo")], "merge": False, "set": {"state": "2"}, "figure": "payoutRevoked"}),
    ("POST", "/zmd-vehicle/buyUserEntrance/getReceiveNo", "list", "allowances", {}),
    ("POST", "/zmd-vehicle/buyUserEntrance/getList", "list", "allowances",
     {"anyval": {"noSubsidy": ["false"]}, "range": {"enterStart": (">=", "enterTime"), "enterEnd": ("<=", "enterTime"),
                                                    "exitStart": (">=", "exitTime"), "exitEnd": ("<=", "exitTime")}}),
    ("POST", "/zmd-vehicle/buyUserEntrance/verifyPaymentCode", "edit", "allowances",
     {"keys": [("phone", "phone")], "merge": False, "all": 1, "set": {"verifyCodeState": True}, "ret": None}),
    ("POST", "/zmd-vehicle/buyUserEntrance/getPrintUrlPrefix", "doc", "printUrlPrefix", {}),
    # --- ColdStorageApi
    ("GET", "/zmd-admin/warehouse/allWarehouses", "doc", "warehouseTops", {}),
    ("POST", "/zmd-admin/packagesType/allPackagesTypeList", "list", "packageTypes", {"plain": 1}),
    ("POST", "/zmd-admin/pc/records/deliverList", "list", "users", {"plain": 1, "where": {"roles": "LKPSY"}}),
    ("POST", "/zmd-admin/app/records/homeMyToDoList", "doc", "coldHome",
     {"of": "coldOrders", "counts": {"toAssignNum": {"docState": "1"}, "toAssignOrder": {"docState": "1"},
                                     "toComplete": {"docState": "2"}, "toCompleteNum": {"docState": "2"},
                                     "todayOrder": {"createTime": this(10)}}}),
    ("POST", "/zmd-admin/app/records/recordsList", "list", "coldOrders",
     {"alias": {"state": "docState", "regionIds": REGION("areaId"), "onlyAppointment": None, "productId": "products.*.productId",
                "payState": None}, "when": {"payState": {"1": {"payState": "0"}, "2": {"payState": "1"}}},
      "range": {"startDate": (">=", "createTime"), "endDate": ("<=", "createTime")}}),
    ("POST", "/zmd-admin/app/records/homeRecordsList", "list", "coldOrders", {"alias": {"state": "docState"}}),
    ("POST", "/zmd-admin/app/records/courierFeeStat", "figure", "courierFeeStat", {}),
    ("POST", "/zmd-admin/app/records/recordsDetail", "get", "coldOrders", {"keys": ORDER}),
    ("POST", "/zmd-admin/app/records/registerRecords", "save", "coldOrders",
     {"keys": ORDER, "num": ("orderNo", "LK"), "set": {"docState": "3"}, "now": ["createTime"], "figure": "coldRegistered"}),
    ("POST", "/zmd-admin/app/records/updateRecords", "edit", "coldOrders", {"keys": ORDER, "figure": "coldRegistered"}),
    ("GET", "/zmd-admin/warehouse/getWarehouses", "list", "warehouses",
     {"plain": 1, "alias": {"id": ["houseId", "topId"], "isCat": None}}),
    ("POST", "/zmd-admin/coldStorageChargeStandard/calculateCost", "figure", "coldOutFee", {}),
    ("GET", "/zmd-admin/warehouse/warehouseSiteList", "list", "sites", {"plain": 1}),
    ("POST", "/zmd-admin/app/records/commonProductsList", "list", "coldProducts", {"plain": 1}),
    ("POST", "/zmd-admin/coldStorageChargeStandard/coldCalculateCostBatch", "figure", "coldFee", {}),
    ("POST", "/zmd-admin/app/records/assignRecords", "edit", "coldOrders", {"keys": ORDER, "set": {"assignState": "0", "docState": "2"},
     "lookup": {"couriers": ("couriersIds", "users", "nickName"),
                "couriersDetail": ("couriersIds", "users", {"couriersId": "id", "couriersName": "nickName"})}}),
    ("POST", "/zmd-admin/app/records/cancelAssignRecords", "edit", "coldOrders",
     {"keys": ORDER, "merge": False, "set": {"assignState": "1", "docState": "1", "couriers": ""}}),
    ("POST", "/zmd-admin/app/records/outboundProductsList", "list", "coldProducts", {}),
    # --- ElectricityApi
    ("POST", "/zmd-admin/meter/availableDevices", "list", "meters",
     {"plain": 1, "alias": {"areaIds": REGION("regionId"), "proIds": "propertyId", "onlyNoRead": None, "readDate": None}}),
    ("POST", "/zmd-admin/meter/readLogList", "list", "meterReads",
     {"alias": {"areaIds": REGION("regionId")}, "range": {"startDate": (">=", "readDate"), "endDate": ("<=", "readDate")}}),
    ("POST", "/zmd-admin/meter/saveAndGenerateBill", "edit", "meters",
     {"keys": [("meterData.0.meterId", "id")], "merge": False, "map": {"meterData.0.nowNum": "readDateNum", "readDate": "lastReadDate"},
      "figure": "meterRead"}),
    ("POST", "/zmd-admin/meter/meterCount", "figure", "meterCount", {}),
    # --- InspectionApi
    ("POST", "/zmd-admin/wis-inspection-point/listWisInspectionPoint", "list", "inspectionPoints", {"alias": {"regionId": REGION("regionId")}}),
    ("POST", "/zmd-admin/wis-inspection-task/getInspectionTask", "get", "inspectionTasks", {"keys": ID}),
    ("POST", "/zmd-admin/wis-inspection-type/blurryInspectionType", "list", "inspectionTypes", {"plain": 1}),
    ("POST", "/zmd-admin/wis-inspection-task/listInspectionTask", "list", "inspectionTasks",
     {"alias": {"regionIds": REGION("regionId"), "type": None, "user_name": None, "fullName": None},
      "range": {"taskTimeStart": (">=", "taskTimeStart"), "taskTimeEnd": ("<=", "taskTimeEnd")}}),
    ("POST", "/zmd-admin/wis-inspection-temporary-task/listWisInspectionTemporaryTask", "list", "inspectionTasks",
     {"where": {"taskType": "1"}, "alias": {"regionIds": REGION("regionId"), "type": None, "user_name": None, "fullName": None}}),
    ("POST", "/zmd-admin/wis-inspection-task/assignInspectionTask", "edit", "inspectionTasks",
     {"keys": ID, "name": {"executorId": ("users", "executor", "nickName")}}),
    ("POST", "/zmd-admin/wis-inspection-task/scanCodeCheckIn", "edit", "inspectionTasks",
     {"keys": [("code", "pointNumber")], "merge": False, "set": {"state": "2"}, "now": ["actualTimeStart"]}),
    ("POST", "/zmd-admin/wis-inspection-task/feedbackInspectionTask", "edit", "inspectionTasks",
     {"keys": ID, "merge": False, "map": {"feedback": "taskFeedback", "photoArray": "photoUrlArray"}, "set": {"state": "3"},
      "now": ["actualTimeEnd"]}),
    ("POST", "/zmd-admin/wis-inspection-task/addInspectionTemporaryTask", "add", "inspectionTasks",
     {"set": {"taskType": "1", "temporary": True, "state": "1"}, "name": {"executorId": ("users", "executor", "nickName"), "pointId": (
         "inspectionPoints", ["pointName", "pointNumber", "regionId", "topRegionId", "regionName", "typeId", "typeName"], None)}}),
    ("POST", "/zmd-admin/wis-inspection-task/deleteInspectionTask", "delete", "inspectionTasks", {"keys": ID}),
    # --- LoadApi / LoadHomeApi (relative paths, resolved under the base URL's root)
    ("POST", "/zmd-admin/app/stevedoresHistory/list", "list", "loadOrders",
     {"alias": {"word": "keyword", "areaIds": REGION("areaId"), "type": None},
      "range": {"startTime": (">=", "placeOrderTime"), "endTime": ("<=", "placeOrderTime")}}),
    ("GET", "/zmd-admin/app/stevedoresHistory/detail", "get", "loadOrders", {"keys": [("id", "orderId")]}),
    ("GET", "/zmd-admin/wisOsHandlingHomeRecords/affirmComplete", "edit", "loadOrders",
     {"keys": [("orderId", "orderId")], "merge": False, "set": {"orderState": "3", "state": "0"}, "now": ["estimatedTimeOfEnd"]}),
    ("POST", "/zmd-admin/wisSteveTransferCharge/countSteveTransferFee", "figure", "loadFee", {}),
    ("POST", "/zmd-order/payment/createQrCodeConductPay", "doc", "payInfo", {"echo": 1}),
    ("POST", "/zmd-admin/app/stevedoresHistory/edit", "edit", "loadOrders",
     {"keys": [("orderId", "orderId")], "map": {"orderItems": ["goods", "productData"]}}),
    ("GET", "/zmd-admin/wisOsHandlingHomeRecords/headInfo", "doc", "loadHome", {"of": "loadOrders", "me": {"userId": "id"}, "counts": LOAD_HOME}),
    ("GET", "/zmd-admin/wisOsHandlingHomeRecords/handleHeadInfo", "doc", "loadHome2",
     {"of": "loadOrders", "me": {"userId": "id"}, "counts": LOAD_HOME}),
    ("POST", "/zmd-admin/wisOsHandlingHomeRecords/signInWork", "add", "signRecords",
     {"user": "userId", "now": ["signTime", "signTime02"], "set": {"shiftType": "早班", "officeHours": "00:00", "closingTime": "23:59"},
      "touch": {"loadHome": {"signTime02": "signTime"}}}),
    ("GET", "/zmd-admin/wisOsHandlingHomeRecords/receiveOrders", "edit", "loadOrders",
     {"keys": [("orderId", "orderId")], "merge": False, "set": {"orderState": "2"}, "now": ["getOrderTime"]}),
    ("POST", "/zmd-admin/wisOsHandlingHomeRecords/signRecords", "list", "signRecords", {"me": {"userId": "id"}}),
    # --- ProductApi
    ("GET", "/zmd-service-base/other/units", "list", "units", {"plain": 1}),
    ("GET", "/zmd-service-base/base/queryPackTypeList", "list", "packTypes", {"plain": 1}),
    ("GET", "/zmd-service-base/base/catTypes", "list", "productTops", {"plain": 1}),
    ("GET", "/zmd-service-base/base/getCatTypes", "list", "productCategories", {"plain": 1, "alias": {"id": ["id", "topId"], "isCat": None}}),
    ("POST", "/zmd-admin/goods", "add", "products", {"map": {"classifyId": "typeId"}}),
    # --- RepairApi
    ("POST", "/zmd-admin/repair/queryOrderPage", "list", "repairs", {"alias": {"areaId": REGION("areaId")}, "range": REPAIR_DATES}),
    ("POST", "/zmd-admin/repair/queryOrderPageForRepairer", "list", "repairs",
     {"me": {"repairerId": "id"}, "alias": {"areaId": REGION("areaId"), "state": "progress"}, "range": REPAIR_DATES}),
    ("POST", "/zmd-admin/repair/getRepairOrder", "get", "repairs", {"keys": [("repairId", "id")]}),
    ("POST", "/zmd-admin/repair/addRepairOrder", "add", "repairs",
     {"num": ("odd", "BX"), "map": {"repairUrl": "repairUrlArray"}, "set": {"progress": 1, "state": 1, "evaluate": "0"}, "now": ["repairTime"],
      "name": REPAIR_NAMES, "step": ("progressVos", "提交报修")}),
    ("POST", "/zmd-admin/repair/cancelRepairOrder", "edit", "repairs",
     {"keys": [("repairOrderId", "id")], "merge": False, "set": {"progress": 4}, "step": ("progressVos", "撤销报修")}),
    ("POST", "/zmd-admin/repair/assignRepairOrder", "edit", "repairs",
     {"keys": [("repairOrderNo", "odd")], "set": {"state": 2}, "name": {"repairerId": ("users", "repairName", "nickName")},
      "step": ("progressVos", "指派给{repairName}")}),
    ("POST", "/zmd-admin/repair/editRepairOrder", "edit", "repairs",
     {"keys": ID, "map": {"repairUrl": "repairUrlArray"}, "name": REPAIR_NAMES}),
    ("POST", "/zmd-admin/repair/queryRepairerList", "list", "users", {"plain": 1}),
    ("POST", "/zmd-admin/repair/doOrderHandle", "edit", "repairs",
     {"keys": [("repairId", "id")], "now": ["finishTime"], "step": ("progressVos", handled)}),
    ("POST", "/zmd-admin/repair/getComment", "get", "comments", {"keys": [("repairId", "repairId")]}),
    # --- StatisticApi
    ("POST", "/zmd-admin/vehicleStatistics/countEntryCarsInCarModels", "figure", "flowModels", {}),
    ("POST", "/zmd-admin/vehicleStatistics/countEntryCarsInVehicleTypes", "figure", "flowTypes", {}),
    ("POST", "/zmd-admin/statistics/vehicleDataStatisticsForCarModel", "figure", "carModelStat", {}),
    ("POST", "/zmd-admin/statistics/vehicleDataStatisticsForCarModelGrow", "figure", "carModelGrow", {}),
    ("POST", "/zmd-admin/statistics/vehicleDataStatisticsForCarType", "figure", "carTypeStat", {}),
    ("POST", "/zmd-admin/statistics/vehicleDataStatisticsTop", "figure", "statTop", {}),
    ("POST", "/zmd-admin/statistics/vehicleEntryStatisticsForShop", "figure", "shopStats", {}),
    # --- CommonApi
    ("POST", "/zmd-service-base/file/upload", "upload", "files", {}),
    ("POST", OCR_PATH, "ocr", "ocrPlates", {}),
    ("GET", "/zmd-vehicle/baseInfo/getCarModels", "list", "carTypes", {"plain": 1}),
    ("GET", "/zmd-vehicle/baseInfo/getCommonCarModels", "list", "carTypes", {"plain": 1, "where": {"common": True}}),
    ("GET", "/zmd-property/public/getRegionList", "list", "regions", {"plain": 1}),
    ("GET", "/zmd-property/public/getStallsByRegion", "list", "stalls", {"plain": 1}),
    ("GET", "/zmd-user/setting/getCommonStalls", "list", "stalls", {"plain": 1, "where": {"common": True}}),
    ("GET", "/zmd-property/public/searchStalls", "list", "stalls", {"plain": 1}),
    ("GET", "/zmd-property/public/queryRegionsAndStalls", "list", "stalls", {"plain": 1}),
    # The children of the category ids names (none: the top ones); products are the last level.
    ("GET", "/zmd-service-base/base/getProductCats", "list", "productCats",
     {"plain": 1, "alias": {"ids": "parentId", "type": None}, "when": {"ids": {"": {"parentId": ""}}}}),
    ("GET", "/zmd-user/usuallyGoods/list", "doc", "usualGoods", {"join": "products"}),
    ("POST", "/zmd-user/usuallyGoods/delete", "putdoc", "usualGoods", {"value": []}),
    ("POST", "/zmd-user/usuallyGoods/update", "putdoc", "usualGoods", {"field": "goodsList.*.productId"}),
    ("GET", "/zmd-service-base/base/searchProduct", "list", "products", {"plain": 1}),
    ("GET", "/zmd-service-base/other/loadingRates", "list", "loadRates", {"plain": 1}),
    ("GET", "/zmd-service-base/area/provinces", "list", "addresses", {"plain": 1, "where": {"level": "1"}}),
    ("GET", "/zmd-service-base/area/cities", "list", "addresses", {"plain": 1, "alias": {"id": "parentId", "type": None}}),
    ("GET", "/zmd-service-base/area/countries", "list", "addresses", {"where": {"level": "3"}}),
    ("GET", "/zmd-admin/fieldConfig/getFieldConfig", "doc", "fieldConfig{type}", {}),
    ("GET", "/zmd-admin/fieldConfig/getProductConfig", "doc", "productConfig", {}),
    ("GET", "/zmd-property/public/getRegion", "list", "regionTops", {"plain": 1}),
    ("GET", "/zmd-property/public/getStalls", "list", "regions", {"plain": 1, "alias": {"id": ["regionId", "topId"], "isCat": None}}),
    ("GET", "/zmd-admin/sys-app-menu/userOperateBtn", "doc", "userOperateBtn", {}),
    ("GET", "/zmd-user/public/getShopNameWithProperty", "list", "stalls", {}),
    ("GET", "/zmd-service-base/base/getAllItemCategory", "list", "categories", {"plain": 1}),
    ("GET", "/zmd-admin/common/blurryMembers", "list", "users", {"plain": 1}),
]


class ApiError(Exception):
    def __init__(self, code, msg, http=200):
        super().__init__(msg)
        self.code, self.msg, self.http = code, msg, http


class Store:
    """The in-memory state: collections of records, documents, users' tokens and uploaded files."""

    def __init__(self, seed, base):
        # "{today}" lets seeded records fall in the date ranges that screens ask for by default.
        text = json.dumps(seed, ensure_ascii=False).replace("{base}", base).replace("{today}", time.strftime("%Y-%m-%d"))
        data = json.loads(text)
        self.coll = data["collections"]
        self.docs = data["docs"]
        self.files = {k: base64.b64decode(v[7:]) if v.startswith("base64:") else v.encode("utf-8")
                      for k, v in data.get("files", {}).items()}
        self.tokens = {}
        self.base = base
        self.lock = threading.RLock()
        self.seq = 0

    def next_id(self, name):
        ids = [int(r["id"]) for r in self.coll.setdefault(name, []) if str(r.get("id", "")).isdigit()]
        return str(max(ids, default=0) + 1)

    def next_no(self, prefix):
        self.seq += 1
        return "%s%s%03d" % (prefix, time.strftime("%Y%m%d%H%M%S"), self.seq % 1000)


# --------------------------------------------------------------------------------------------- helpers
def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def norm(v):
    if isinstance(v, bool):
        return "true" if v else "false"
    if isinstance(v, float) and v.is_integer():
        v = int(v)
    return "" if v is None else str(v)


def dig(obj, path):
    """Value at a dotted path ("a.0.b"); "*" maps over a list ("goodsList.*.productId")."""
    parts = path.split(".")
    for i, p in enumerate(parts):
        if p == "*":
            rest = ".".join(parts[i + 1:])
            return [dig(x, rest) if rest else x for x in (obj or [])]
        if isinstance(obj, list) and p.isdigit():
            obj = obj[int(p)] if int(p) < len(obj) else None
        elif isinstance(obj, dict):
            obj = obj.get(p)
        else:
            return None
    return obj


def empty(v):
    return v is None or v == "" or v == [] or v == {}


def public(rec):
    """A record as the app sees it (users' passwords stay here)."""
    if isinstance(rec, dict) and "password" in rec:
        rec = {k: v for k, v in rec.items() if k != "password"}
    return copy.deepcopy(rec)


def matches(rec, field, value):
    have = dig(rec, field) if "." in field else rec.get(field)
    while isinstance(have, list) and any(isinstance(h, list) for h in have):  # "a.*.b.*.c" nests lists
        have = [x for h in have for x in (h if isinstance(h, list) else [h])]
    if callable(value):  # a test of the value, e.g. this(10): a date of today
        return value(have)
    wants = value if isinstance(value, list) else [value]
    wants = {norm(w) for w in wants}
    if isinstance(have, list):
        return any(norm(h) in wants for h in have)
    return norm(have) in wants


def keyword_hit(rec, word):
    """A text of the record holding the word, also in its nested lists (a payout's details[])."""
    items = rec.values() if isinstance(rec, dict) else rec if isinstance(rec, list) else []
    return any(word in v if isinstance(v, str) else keyword_hit(v, word) for v in items)


def find(store, name, params, keys):
    """The records the first key given in the request finds, with that key's value."""
    for req, field in keys:
        v = dig(params, req) if "." in req else params.get(req)
        if not empty(v):
            hits = [r for r in store.coll.get(name, []) if norm(r.get(field)) == norm(v)]
            if not hits:
                raise ApiError(500, "记录不存在: %s=%s" % (req, v))
            return hits
    raise ApiError(400, "缺少参数: " + "/".join(k for k, _ in keys))


def apply_map(rec, params, mapping):
    for src, dst in (mapping or {}).items():
        v = dig(params, src) if "." in src else params.get(src)
        if v is None:
            continue
        for d in dst if isinstance(dst, list) else [dst]:
            *path, last = d.split(".")  # "a.b" sets b inside the record's object a
            target = rec
            for p in path:
                if not isinstance(target.get(p), dict):
                    target[p] = {}
                target = target[p]
            target[last] = copy.deepcopy(v)


def body_fields(params, opts):
    """The request's own fields, without those the route renames or uses as keys."""
    drop = set(opts.get("map", {}) or {}) | set(PAGE_KEYS + SIZE_KEYS)
    return {k: copy.deepcopy(v) for k, v in params.items() if not k.startswith("_") and k not in drop}


# --------------------------------------------------------------------------------------------- ops
def op_list(store, name, params, opts, user):
    recs = store.coll.get(name, [])
    alias = opts.get("alias", {})
    skip = set(PAGE_KEYS + SIZE_KEYS)
    out = []
    where = dict(opts.get("where", {}))
    for field, ufield in opts.get("me", {}).items():
        where[field] = user.get(ufield)
    for field, cases in opts.get("when", {}).items():
        where.update(for_caller(cases.get(norm(params.get(field)), {}), user))
    known = set()
    for r in recs:
        known.update(r.keys())
    filters = []
    for k, v in params.items():
        if k in skip or k.startswith("_") or empty(v) or norm(v) in opts.get("anyval", {}).get(k, ()):
            continue
        if k in opts.get("range", {}):
            filters.append(("range", opts["range"][k], norm(v)))
            continue
        target = alias.get(k, k)
        if target is None:
            continue
        if target == "keyword" or (k in KEYWORD_KEYS and k not in alias):
            filters.append(("kw", None, norm(v)))
            continue
        fields = target if isinstance(target, list) else [target]
        fields = [f for f in fields if f.split(".")[0] in known]
        if fields:
            filters.append(("eq", fields, v))
    for r in recs:
        if not all(matches(r, f, v) for f, v in where.items()):
            continue
        ok = True
        for kind, fields, v in filters:
            if kind == "kw":
                ok = keyword_hit(r, v)
            elif kind == "range":
                have, want = (num(r.get(fields[1])), num(v)) if fields[2:] else (norm(r.get(fields[1]))[:len(v)], v)
                ok = have != "" and (have >= want if fields[0] == ">=" else have <= want)
            else:
                ok = any(matches(r, f, v) for f in fields)
            if not ok:
                break
        if ok:
            out.append(public(r))
    if opts.get("order"):
        out.sort(key=lambda r: norm(r.get(opts["order"])))
    if opts.get("plain"):
        return out
    page = next((int(params[k]) for k in PAGE_KEYS if norm(params.get(k)).isdigit()), 1)
    size = next((int(params[k]) for k in SIZE_KEYS if norm(params.get(k)).isdigit()), 10)
    page, size = max(page, 1), max(size, 1)
    data = {"list": out[(page - 1) * size: page * size], "total": len(out), "pageNum": page, "pageSize": size,
            "pages": (len(out) + size - 1) // size}
    if opts.get("wrap"):
        data = {opts["wrap"]: data}
    if opts.get("counts"):
        counts = {k: for_caller(where, user) for k, where in opts["counts"].items()}
        data["other"] = {k: str(sum(all(matches(r, f, v) for f, v in where.items()) for r in recs)) for k, where in counts.items()}
    return data


def op_get(store, name, params, opts, user):
    rec = find(store, name, params, opts["keys"])[0]
    return public(rec.get(opts["ret"]) if opts.get("ret") else rec)


def new_record(store, name, params, opts, user):
    rec = body_fields(params, opts)
    apply_map(rec, params, opts.get("map"))
    if opts.get("fresh") or empty(rec.get("id")):
        rec["id"] = store.next_id(name)
    if opts.get("num"):
        field, prefix = opts["num"]
        if opts.get("fresh") or empty(rec.get(field)):
            rec[field] = store.next_no(prefix)
    for f in opts.get("now", []):
        if empty(rec.get(f)):
            rec[f] = now()
    if opts.get("user"):
        rec[opts["user"]] = user.get("id")
    rec.update({f: user.get(u) for f, u in opts.get("me", {}).items()})
    rec.update(copy.deepcopy(opts.get("set", {})))
    shape(rec, params, opts)
    names(store, rec, params, opts)
    rec.update(FIGURES[opts["figure"]](store, rec, user) if opts.get("figure") else {})
    step(rec, opts, user)
    for doc, fields in opts.get("touch", {}).items():  # a document that shows the newest record's fields
        store.docs[doc].update({f: rec.get(rf) for f, rf in fields.items()})
    store.coll.setdefault(name, []).insert(0, rec)
    return rec


def shape(rec, params, opts):
    """The fixed values a request field's value picks (when), a list field's items moved (split) and
    fields joined from a list field's items (derive)."""
    for field, cases in opts.get("when", {}).items():
        rec.update(copy.deepcopy(cases.get(norm(params.get(field)), {})))
    if opts.get("split") and isinstance(rec.get(opts["split"][0]), list):
        src, field, value, dst = opts["split"]
        items = rec[src]
        rec[src] = [i for i in items if not (isinstance(i, dict) and norm(i.get(field)) == value)]
        rec[dst] = [i for i in items if isinstance(i, dict) and norm(i.get(field)) == value]
    for field, (src, item_field) in opts.get("derive", {}).items():
        values = [norm(i.get(item_field)) for i in rec.get(src) or [] if isinstance(i, dict)]
        if any(values):
            rec[field] = ",".join(dict.fromkeys(v for v in values if v))


def names(store, rec, params, opts):
    """The name a record shows for an id the request sets, taken from the record that id finds."""
    for field, (coll, dst, src, *key) in opts.get("name", {}).items():
        hit = next((r for r in store.coll.get(coll, []) if not empty(params.get(field))
                    and norm(r.get((key or ["id"])[0])) == norm(params.get(field))), None)
        if hit is not None:
            rec.update({f: hit.get(f) for f in dst} if isinstance(dst, list) else {dst: hit.get(src)})


def step(rec, opts, user):
    """The step a route appends to the record's list (step = (list field, text)): its text, made from
    the record's fields, the time and the caller's name, as a repair order's progressVos read it."""
    if opts.get("step"):
        field, text = opts["step"]
        text = text(rec) if callable(text) else re.sub(r"\{(\w+)\}", lambda m: norm(rec.get(m.group(1))), text)
        rec[field] = (rec.get(field) or []) + [{"progressContent": text, "createTime": now(), "operator": user.get("nickName")}]


def lookup(store, rec, params, opts):
    """Fields built from the records a list of ids in the request finds: their names joined, or one
    item {item field: record field} per record."""
    for field, (ids, coll, pick) in opts.get("lookup", {}).items():
        wanted = [norm(i) for i in params.get(ids) or []]
        found = [r for i in wanted for r in store.coll.get(coll, []) if norm(r.get("id")) == i]
        rec[field] = ("、".join(norm(r.get(pick)) for r in found) if isinstance(pick, str)
                      else [{k: r.get(f) for k, f in pick.items()} for r in found])


def answer(rec, opts):
    """The record as an add/edit answers it: whole, or only the fields of "only"."""
    rec = public(rec)
    return {k: rec.get(k) for k in opts["only"]} if opts.get("only") else rec


def op_add(store, name, params, opts, user):
    return answer(new_record(store, name, params, opts, user), opts)


def change(store, recs, params, opts, user):
    for field, rfield in opts.get("check", {}).items():
        if any(norm(params.get(field)) != norm(r.get(rfield)) for r in recs):
            raise ApiError(400, "%s不正确" % ("原密码" if rfield == "password" else field))
    for rec in recs if opts.get("all") else recs[:1]:
        if opts.get("merge", True):
            for k, v in body_fields(params, opts).items():
                if k not in dict(opts.get("keys", [])) or k in rec:
                    rec[k] = v
        apply_map(rec, params, opts.get("map"))
        for f in opts.get("now", []):
            rec[f] = now()
        rec.update(copy.deepcopy(opts.get("set", {})))
        shape(rec, params, opts)
        names(store, rec, params, opts)
        lookup(store, rec, params, opts)
        rec.update(FIGURES[opts["figure"]](store, rec, user) if opts.get("figure") else {})
        step(rec, opts, user)
        if opts.get("stamp"):  # items of a list field that the server numbers, e.g. new fee lines
            field, idfield = opts["stamp"]
            for item in rec.get(field) or []:
                if isinstance(item, dict) and empty(item.get(idfield)):
                    item[idfield] = store.next_no("ID")
    rec = recs[0]
    if opts.get("reply"):
        return copy.deepcopy(store.docs.get(opts["reply"]))
    if "ret" in opts:
        return public(rec.get(opts["ret"])) if opts["ret"] else None
    return answer(rec, opts)


def op_edit(store, name, params, opts, user):
    return change(store, find(store, name, params, opts["keys"]), params, opts, user)


def op_save(store, name, params, opts, user):
    try:
        recs = find(store, name, params, opts["keys"])
    except ApiError:
        return op_add(store, name, params, opts, user)
    return change(store, recs, params, opts, user)


def op_delete(store, name, params, opts, user):
    for rec in find(store, name, params, opts["keys"]):
        store.coll[name].remove(rec)
    return None


def op_me(store, name, params, opts, user):
    return public(user)


def op_meedit(store, name, params, opts, user):
    return change(store, [user], params, opts, user)


def mark_tree(nodes, ids, key, flag):
    for n in nodes or []:
        n[flag] = norm(n.get(key)) in ids
        mark_tree(n.get("children") or n.get("child"), ids, key, flag)


def op_doc(store, name, params, opts, user):
    if "{" in name:
        try:
            name = name.format(**{k: norm(v) for k, v in params.items() if not isinstance(v, (list, dict))})
        except KeyError as e:
            raise ApiError(400, "缺少参数: %s" % e.args[0])
    if name not in store.docs:
        raise ApiError(500, "没有数据: " + name)
    doc = copy.deepcopy(store.docs[name])
    if opts.get("join"):
        recs = {norm(r.get("id")): r for r in store.coll.get(opts["join"], [])}
        doc = [public(recs[norm(i)]) for i in doc if norm(i) in recs]
    if opts.get("mark"):
        ids_doc, key, flag = opts["mark"]
        mark_tree(doc, {norm(i) for i in store.docs.get(ids_doc, [])}, key, flag)
    mine = {f: user.get(u) for f, u in opts.get("me", {}).items()}
    for k, where in opts.get("counts", {}).items():  # figures of a collection's (of) records
        where, what = where if isinstance(where, tuple) else (where, None)
        found = [r for r in store.coll.get(opts["of"], []) if all(matches(r, f, v) for f, v in dict(where, **mine).items())]
        if what == "list":
            doc[k] = [public(r) for r in found]
        elif what == "first":
            doc[k] = public(found[0]) if found else None
        else:
            doc[k] = fmt(sum(num(r.get(what)) for r in found)) if what else str(len(found))
    for key, (path, fields) in opts.get("totals", {}).items():  # a to-do's count: what its list shows
        fields = {k: v(store) if callable(v) else copy.deepcopy(v) for k, v in fields.items()}
        next(i for i in doc if i.get("id") == key)["num"] = through(store, path, fields, user)["total"]
    if opts.get("echo") and isinstance(doc, dict):
        for k in doc:
            if not empty(params.get(k)):
                doc[k] = copy.deepcopy(params[k])
    return doc


def op_putdoc(store, name, params, opts, user):
    if "value" in opts:
        store.docs[name] = copy.deepcopy(opts["value"])
    elif opts.get("field"):
        store.docs[name] = copy.deepcopy(dig(params, opts["field"]) or [])
    elif isinstance(store.docs.get(name), dict):
        store.docs[name].update(body_fields(params, opts))
    else:
        store.docs[name] = body_fields(params, opts)
    return copy.deepcopy(store.docs[name]) if opts.get("back") else None


def op_pick(store, name, params, opts, user):
    store.docs[opts["doc"]] = public(find(store, name, params, opts["keys"])[0])
    return copy.deepcopy(store.docs[opts["doc"]])


def op_clash(store, name, params, opts, user):
    lo, hi = (norm(params.get(f)) for f in opts["range"])
    wanted = {norm(v) for v in (params.get(opts["share"]) or [])}
    for r in store.coll.get(name, []):
        if not empty(params.get("id")) and norm(r.get("id")) == norm(params.get("id")):
            continue
        if any(matches(r, f, v) for f, v in opts.get("skip", {}).items()):
            continue
        if not wanted & {norm(v) for v in (r.get(opts["share"]) or [])}:
            continue
        if any(norm(r.get(f)) == norm(params.get(f)) for f in opts.get("differ", [])):
            continue
        start, end = (norm(r.get(f)) for f in opts["range"])
        if lo and hi and start <= hi and lo <= end:
            return copy.deepcopy(opts["hit"])
    return copy.deepcopy(opts["miss"])


def op_version(store, name, params, opts, user):
    doc = copy.deepcopy(store.docs[name])
    asked = norm(params.get("versionCode"))
    have = norm(doc.pop("versionCode", ""))
    newer = asked.isdigit() and have.isdigit() and int(have) > int(asked)
    doc["have_new"] = "1" if newer else "0"
    return doc


def op_login(store, name, params, opts, user):
    for field in ("username", "password", "grant_type", "client_id"):
        if empty(params.get(field)):
            raise ApiError(400, "缺少参数: " + field)
    for u in store.coll[name]:
        if norm(u.get("mobile")) == norm(params["username"]) and norm(u.get("password")) == norm(params["password"]):
            if u.get("cancelled"):
                raise ApiError(402, "该账号已注销")
            token = secrets.token_hex(16)
            store.tokens[token] = u["id"]
            u["jpushId"] = params.get("JpushId")
            return {"access_token": token, "token_type": "bearer", "roles": list(u.get("roles") or []),
                    "roleType": u.get("roleType")}
    raise ApiError(400, "用户名或密码错误")


def op_upload(store, name, params, opts, user):
    part = next((v for v in params.get("_files", {}).values()), None)
    if part is None:
        raise ApiError(400, "没有上传文件")
    filename, data = part
    ext = os.path.splitext(filename or "")[1] or ".bin"
    file_id = uuid.uuid4().hex
    store.files[file_id + ext] = data
    return {"url": "%s/files/%s%s" % (store.base, file_id, ext), "fileId": file_id, "name": filename}


# --------------------------------------------------------------------------------------------- figures
def num(v):
    try:
        return float(v)
    except (TypeError, ValueError):
        return 0.0


def fmt(x):
    """A number as the app reads it: at most two decimals, no trailing zeros."""
    return ("%.2f" % x).rstrip("0").rstrip(".")


def shift(p, n):
    """The day ("2024-05-20"), month ("2024-05") or year ("2024") n of them after p."""
    if len(p) == 10:
        return str(datetime.date.fromisoformat(p) + datetime.timedelta(days=n))
    if len(p) == 7:
        m = int(p[:4]) * 12 + int(p[5:7]) - 1 + n
        return "%d-%02d" % (m // 12, m % 12 + 1)
    return str(int(p) + n)


def within(v, lo, hi):
    """A date between lo and hi, each compared as far as it goes ("2024-05" holds the whole month)."""
    v = norm(v)
    return v != "" and v[:len(lo)] >= norm(lo) and v[:len(hi)] <= norm(hi)


def through(store, path, params, user):
    """What the route of that path answers to these request fields."""
    method, p, op, name, opts = next(r for r in ROUTES if r[1] == path)
    return OPS[op](store, name, params, opts, user)


def fee_item(store, name):
    return next(t for t in store.coll["feeTypes"] if t["name"] == name)


# Entries counted as cars: vehicles that deliver and buyers' purchase registrations (the stand-in
# records no private cars, so they count none).
CARS = {"vehicles": "deliveryCar", "allowances": "purchasesCar"}
KINDS = ("deliveryCar", "privateCar", "purchasesCar")


def cars(store, lo, hi, kind=None):
    """The entries that came in between lo and hi, each with its kind; kind: only those."""
    return [dict(r, kind=k) for c, k in CARS.items() if kind in (None, k) for r in store.coll.get(c, [])
            if within(r.get("enterTime"), lo, hi)]


def asked_kind(params):
    return {"1": "deliveryCar", "2": "purchasesCar"}.get(norm(params.get("carType")))


def by_model(store, recs):
    """Each car model with the entries of it."""
    return [(t, [r for r in recs if norm(r.get("carModelId")) == t["carModelId"]]) for t in store.coll["carTypes"]]


def home_figures(store, params, user):
    """The staff home's pages, today (day) and this month (moon): entries with the delivering and the
    purchasing ones, then trade volume (t of net weight) and entry fees with the vegetable
    (goodsType 2) and the fruit (1) part."""
    rows = [{"id": "1"}, {"id": "2"}, {"id": "3"}]
    for size, p in ((10, "day"), (7, "moon")):
        found = cars(store, today(size), today(size))
        came = [r for r in found if r["kind"] == "deliveryCar"]
        parts = [came] + [[r for r in came if r.get("goodsType") == g] for g in ("2", "1")]
        rows[0].update({p + "One": str(len(found)), p + "Two": str(len(came)), p + "Three": str(len(found) - len(came))})
        for row, field, per in ((rows[1], "netWeight", 1000), (rows[2], "calculateCostVo.totalAmount", 1)):
            row.update({p + n: fmt(sum(num(dig(r, field)) for r in rs) / per) for n, rs in zip(("One", "Two", "Three"), parts)})
    return rows


def stat_top(store, params, user):
    at = {"today": (10, 0), "yesterday": (10, -1), "thismonth": (7, 0), "lastmonth": (7, -1), "thisyear": (4, 0), "lastyear": (4, -1)}
    return {k: str(len(cars(store, *[shift(today(size), n)] * 2))) for k, (size, n) in at.items()}


def kinds(recs, suffix=""):
    return {k + suffix: str(sum(r["kind"] == k for r in recs)) for k in KINDS}


def car_type_stat(store, params, user):
    """Each day of the range asked with its entries of each kind, and their sums."""
    found = cars(store, params["startDate"], params["endDate"])
    day, rows = norm(params["startDate"])[:10], []
    while day <= norm(params["endDate"])[:10] and len(rows) < 366:
        rows.append(dict(date=day, **kinds([r for r in found if r["enterTime"][:10] == day])))
        day = shift(day, 1)
    return {"content": rows, "sum": dict(kinds(found, "Sum"), totalSum=str(len(found)))}


def car_model_stat(store, params, user):
    """The entries of the range (and kind) asked per car model, with its share in percent."""
    models = by_model(store, cars(store, params["startDate"], params["endDate"], asked_kind(params)))
    total = sum(len(rs) for t, rs in models)
    return {"carModelTotal": str(total), "carModelPercents": [
        {"carModelName": t["name"], "sum": str(len(rs)), "percentage": fmt(100 * len(rs) / total) if total else "0", "color": t["color"]}
        for t, rs in models]}


def car_model_grow(store, params, user):
    """Entries per car model, this term against the last: the month asked (searchTime) against the one
    before (type 1), or the months asked (startDate, endDate) against the same a year before (type 2)."""
    if norm(params.get("type")) == "2":
        this_term = ["%s-%02d" % tuple(int(x) for x in norm(params[f]).split("-")[:2]) for f in ("startDate", "endDate")]
        last_term = [shift(d[:4], -1) + d[4:] for d in this_term]
    else:
        this_term, last_term = [params["searchTime"][:7]] * 2, [shift(params["searchTime"][:7], -1)] * 2
    kind = asked_kind(params)
    rows = []
    for (t, now_), (_, before) in zip(by_model(store, cars(store, *this_term, kind)), by_model(store, cars(store, *last_term, kind))):
        rise = len(now_) - len(before)
        rows.append({"carModelName": t["name"], "lastTerm": str(len(before)), "thisTerm": str(len(now_)), "rise": str(rise),
                     "risePercent": fmt(100 * rise / len(before)) if before else "0"})
    return {"carModelGrow": rows}


def flow_types(store, params, user):
    found = cars(store, params["searchTime"], params["searchTime"])
    counts = kinds(found)
    return {"totalCarCount": str(len(found)), "deliveryCarCount": counts["deliveryCar"], "purchasesCarCount": counts["purchasesCar"]}


def parts(p):
    """The hours of a day ("2024-05-20 03"), the days of a month or the months of a year."""
    if len(p) == 10:
        return ["%s %02d" % (p, h) for h in range(24)]
    out, first = [], p + "-01"
    while first.startswith(p):
        out.append(first)
        first = shift(first, 1)
    return out


def flow_models(store, params, user):
    """The entries of each hour of the day, day of the month or month of the year asked per car model
    (none came: zeros), the sums (合计) last."""
    found = cars(store, params["searchTime"], params["searchTime"], asked_kind(params))
    size = {"1": 13, "2": 10}.get(norm(params.get("dateType")), 7)

    def row(time_, recs):
        return {"time": time_, "total": str(len(recs)), "carModelData": [
            {"carModelId": t["carModelId"], "carModelName": t["name"], "carCount": str(len(rs)), "color": t["color"], "showFlag": True}
            for t, rs in by_model(store, recs)]}
    rows = [row(s + (":00" if size == 13 else ""), [r for r in found if r["enterTime"][:size] == s])
            for s in parts(norm(params["searchTime"])[:size - 3])]
    return rows + [row("合计", found)]


def shop_stats(store, params, user):
    """Per merchant, the entries of the period asked (dateType: 0 yesterday, 1 today, 2 this month, 3 last
    month, 4 this year, 5 startDate to endDate) and of the same period a year before: the cars, the
    trade volume (t of net weight), the fees, what was paid and what the paid ones were let off; as
    the merchant's entries list finds them (its seller id on the entry or a batch)."""
    at = {"0": (10, -1), "1": (10, 0), "2": (7, 0), "3": (7, -1), "4": (4, 0)}.get(norm(params.get("dateType")))
    span = [shift(today(at[0]), at[1])] * 2 if at else [norm(params.get("startDate")), norm(params.get("endDate"))]
    goods = [p["id"] for p in store.coll.get("products", []) if p.get("typeId") == params.get("classifyId")]

    def entries(seller, lo, hi):
        return [r for r in store.coll.get("vehicles", []) if within(r.get("enterTime"), lo, hi)
                and (matches(r, "sellerId", seller) or matches(r, "batchVos.*.sellerId", seller))
                and (not goods or matches(r, "batchVos.*.productDetailVos.*.productId", goods))]

    def figures(now_, before, p=""):
        amount = sum(num(dig(r, "calculateCostVo.totalAmount")) for r in now_)
        paid = sum(num(i.get("actual")) for r in now_ for i in r.get("payInfo") or [])
        owed = sum(num(dig(r, "calculateCostVo.totalAmount")) for r in now_ if r.get("payInfo"))
        cars_, weight, pre_weight = len(now_), sum(num(r.get("netWeight")) for r in now_) / 1000, sum(num(r.get("netWeight")) for r in before) / 1000
        return {p + "car_amount": str(cars_), p + "pre_car_amount": str(len(before)),
                p + "car_amount_incr_rate": fmt(100 * (cars_ - len(before)) / len(before)) if before else "0",
                p + "net_weight": fmt(weight), p + "pre_net_weight": fmt(pre_weight),
                p + "net_weight_incr_rate": fmt(100 * (weight - pre_weight) / pre_weight) if pre_weight else "0",
                p + "payable_amount": fmt(amount), p + "actual_amount": fmt(paid), p + "treat_amount": fmt(owed - paid)}
    rows, all_now, all_before = [], {}, {}
    for s in store.coll.get("sellers", []):
        now_, before = entries(s["id"], *span), entries(s["id"], *[shift(d[:4], -1) + d[4:] for d in span])
        if (now_ or before) and norm(params.get("keyword")) in s["shop_name"] and params.get("sellerId") in (None, "", s["id"]):
            rows.append(dict(user_id=s["id"], user_name=s["shop_name"], **figures(now_, before)))
            all_now.update((r["id"], r) for r in now_)
            all_before.update((r["id"], r) for r in before)
    order = norm(params.get("sortType"))
    if order in ("1", "2", "3", "4"):
        rows.sort(key=lambda r: num(r["car_amount" if order in ("1", "2") else "net_weight"]), reverse=order in ("2", "4"))
    size = max(int(num(params.get("pageSize")) or 10), 1)
    start = (max(int(num(params.get("pageNum")) or 1), 1) - 1) * size
    return {"list": rows[start:start + size], "total": len(rows), "other": figures(list(all_now.values()), list(all_before.values()), "total_")}


def meter_count(store, params, user):
    """The meters the reading list shows for the request, and how many of them were read this month."""
    found = through(store, "/zmd-admin/meter/availableDevices", params, user)
    read = sum(this(7)(m.get("lastReadDate")) for m in found)
    return {"totalCount": str(len(found)), "readThisMonth": str(read), "notReadThisMonth": str(len(found) - read)}


def courier_fee_stat(store, params, user):
    """The month asked of the completed cold-storage records, by day and summed: packages stored (type 1)
    and taken out (type 2), and the fees of their services."""
    done = [r for r in store.coll.get("coldOrders", []) if r.get("docState") == "3"
            and within(r.get("createTime"), params["month"], params["month"])]

    def figures(recs, date=None):
        return {"date": date, "pieceAmount": fmt(sum(num(t.get("tollAmount")) for r in recs for t in r.get("chargeDetail") or [])),
                "inPackages": fmt(sum(num(r.get("totalPackages")) for r in recs if r.get("type") == "1")),
                "outPackages": fmt(sum(num(r.get("totalPackages")) for r in recs if r.get("type") == "2"))}
    days = sorted({r["createTime"][:10] for r in done}, reverse=True)
    return {"list": [figures([r for r in done if r["createTime"][:10] == d], d) for d in days], "total": len(days), "other": figures(done)}


def refundable(store, params, user):
    """An entry's fee lines per batch, each with what is left to refund: its amount less what the entry's
    refunds, unless revoked, took back from it."""
    entry = find(store, "vehicles", params, ORDER)[0]
    back = {}
    for r in store.coll.get("refunds", []):
        for b in r.get("batchDataList") or [] if r.get("orderNo") == entry["orderNo"] and r.get("state") != "2" else []:
            for line in b.get("chargeProVoList") or []:
                key = (b.get("batchNum"), line.get("proId"))
                back[key] = back.get(key, 0) + num(line.get("refundAmount"))
    return {"carNumber": entry.get("carNumber"), "carModel": entry.get("carModel"), "batchDataList": [
        {"batchNum": b.get("batchNum"), "propertyName": b.get("propertyName"), "shopName": b.get("merchant"), "chargeProVoList": [
            {"proId": t.get("budgetId"), "proName": t.get("tollTypeName"), "inputRefundAmount": "",
             "available": fmt(num(t.get("amount")) - back.get((b.get("batchNum"), t.get("budgetId")), 0))}
            for t in (b.get("entryTollDtos") or []) + (b.get("otherTolls") or [])]}
        for b in dig(entry, "calculateCostVo.batchCostVos") or []]}


def refunded(store, rec, user):
    """A refund as its list and detail read it: the entry's plate and car model, and per batch the stall
    and merchant of the entry's batch with each line's amount (the app sends chargePros with
    inputRefundAmount), the batch's sum and the refund's."""
    entry = find(store, "vehicles", rec, ORDER)[0]
    costs = {b.get("batchNum"): b for b in dig(entry, "calculateCostVo.batchCostVos") or []}
    batches = []
    for b in rec.get("batchDataList") or []:
        lines = [dict(p, refundAmount=p.get("inputRefundAmount")) for p in b.get("chargePros") or []]
        batches.append({"batchNum": b.get("batchNum"), "propertyName": costs.get(b.get("batchNum"), {}).get("propertyName"),
                        "shopName": costs.get(b.get("batchNum"), {}).get("merchant"), "chargeProVoList": lines,
                        "subtotalRefundAmount": fmt(sum(num(p["refundAmount"]) for p in lines))})
    total = fmt(sum(num(b["subtotalRefundAmount"]) for b in batches))
    refunds_back(store, rec, user, new=dict(rec, refundAmount=total))
    return {"carNumber": entry.get("carNumber"), "carModel": entry.get("carModel"), "batchDataList": batches,
            "refundAmount": total, "totalRefundAmount": total}


def given_back(store, order_no, new=None):
    """What an entry's refunds, unless revoked, gave back (its 应退); new: a refund not stored yet."""
    refunds = [r for r in store.coll.get("refunds", []) if r.get("orderNo") == order_no] + ([new] if new else [])
    return fmt(sum(num(r.get("refundAmount")) for r in refunds if r.get("state") != "2"))


def refunds_back(store, rec, user, new=None):
    """A refund made (new, not stored yet) or revoked: its entry's 应退 (refund) is what its refunds gave
    back, and the entry shows its refund records (hasRefund)."""
    entry = find(store, "vehicles", rec, ORDER)[0]
    entry.update(hasRefund=True, refund=given_back(store, entry["orderNo"], new))
    return {}


def qr_paid(store, rec, user):
    """An online payment of the batches asked (mapped into lastPays.batchNums): each batch's fee paid by
    scan (扫码支付, as the cashier names it), as payOrder writes an account's payment; 实收 (actual) what it paid."""
    costs = {b.get("batchNum"): b for b in dig(rec, "calculateCostVo.batchCostVos") or []}
    paid = [{"accountName": "扫码支付", "actual": costs.get(n, {}).get("amount"), "batchNum": n} for n in dig(rec, "lastPays.batchNums") or []]
    return {"payInfo": paid, "lastPays": dict(rec["lastPays"], lastPayAccount=paid), "actual": fmt(sum(num(p["actual"]) for p in paid))}


def approval(store, rec, user):
    """A contract submitted: a 合同签订审批 of its seller and stall from the caller, waiting (待我审批),
    that the contract links (approveId) and the caller, its approver, may decide (hasPermissionToApprove);
    in its flow the initiator has no state tag (-1), the approver waits (0, 待审核)."""
    me = {"approveTime": now(), "id": user.get("id"), "name": user.get("nickName"), "remark": ""}
    made = new_record(store, "approvals", {
        "businessName": "合同签订审批", "businessType": "1", "creator": user.get("nickName"), "applyName": user.get("nickName"),
        "creatorId": user.get("id"), "creatorTel": user.get("mobile"), "approver": user.get("nickName"), "approverId": user.get("id"),
        "sellerId": rec.get("sellerId"), "shopName": rec.get("shopName"), "content": {
            "company": rec.get("shopName"), "contractNo": rec.get("contractNo"), "phone": rec.get("lesseePhone"), "principals": rec.get("lesseeName"),
            "stallCode": rec.get("proNo"), "tenantId": rec.get("sellerId"), "thirdPartyUserId": rec.get("sellerId")},
        "flowDetailVos": [{"current": False, "desc": "发起", "title": "发起人", "flowUsers": [dict(me, state="-1")]},
                          {"current": True, "desc": "审批", "title": "审批人", "flowUsers": [dict(me, approveTime="", state="0")]}]},
        {"num": ("approveNo", "SP"), "now": ["createTime"], "set": {"state": "0", "stateOwn": "0", "tab": "1"}}, user)
    return {"approveId": made["id"], "hasPermissionToApprove": True}


def approved(store, rec, user):
    """An approval decided (state 1 agreed, 2 refused, with its remark): the caller's row of the waiting
    step (flow states as FlowStepAdapter reads them) takes the state, the time and the remark, and the
    step is done; the contract that links the approval (approveId) takes the outcome as its approveState
    and, agreed, takes effect: 待生效 before its rental date, 正常执行 from then on."""
    for step in [s for s in rec.get("flowDetailVos") or [] if s.get("current")]:
        for u in step.get("flowUsers") or []:
            if norm(u.get("id")) == norm(user.get("id")):
                u.update(state=norm(rec.get("state")), approveTime=rec.get("approveTime"), remark=rec.get("remark"))
                step["current"] = False
    for c in store.coll.get("contracts", []):
        if norm(c.get("approveId")) == norm(rec.get("id")):
            c["approveState"] = norm(rec.get("state"))
            if c["approveState"] == "1":
                c["contractState"], c["contractStateDesc"] = (("1", "待生效") if norm(c.get("contractRentalDate"))[:10] > today()
                                                              else ("2", "正常执行"))
    return {}


def periods(cycle, start, end):
    """How many of a term's payment periods lie from start to end, both days counted (AddFeeTypeActivity's
    cycles): one for 一次性 (1), days for 按天 (2), months over a period's months for 按月, 按年, 按季度,
    按半年 (3-6), a part month by its days."""
    months = {"2": 0, "3": 1, "4": 12, "5": 3, "6": 6}.get(norm(cycle))
    if months is None:
        return 1 if norm(cycle) == "1" else 0
    try:
        a, b = (datetime.date.fromisoformat(norm(d)[:10]) for d in (start, end))
    except ValueError:
        return 0
    if b < a:
        return 0
    if not months:
        return (b - a).days + 1
    b += datetime.timedelta(days=1)
    return ((b.year - a.year) * 12 + b.month - a.month + (b.day - a.day) / calendar.monthrange(a.year, a.month)[1]) / months


def measure(term, pros):
    """What a term's price is for: with a unit per m², the area of its properties (built area by
    按物业面积, costType 1; rented area by 按使用面积, 3); else each property when set per property
    (feeSettingType 2), or the contract once. Properties: the term's own when set per property, else the
    contract's."""
    per_pro = norm(term.get("feeSettingType")) == "2"
    chosen = (term.get("propertyIds") if per_pro and term.get("propertyIds") else pros) or []
    if "m²" in norm(term.get("unit")):
        return sum(num(p.get("rentArea" if norm(term.get("costType")) == "3" else "constructionArea")) for p in chosen)
    return len(chosen) if per_pro else 1


def derate(cut, terms, pros):
    """A discount's sum over the periods it shares with its term (AddPreferentialActivity's types): the
    term's charge then (免租期 1, 装修期 2), the part left off when the price is cut to amount % (单价折扣
    3), amount each period (每期减免金额 4) or amount off the price of each priced unit (单价减免 5)."""
    term = next((t for t in terms if norm(t.get("tollId")) == norm(cut.get("tollId"))), None)
    if term is None:
        return 0
    n = periods(term.get("paymentCycle"), max(norm(cut.get("startDate")), norm(term.get("startDate"))),
                min(norm(cut.get("endDate")), norm(term.get("endDate"))))
    size, amount = measure(term, pros), num(cut.get("amount"))
    charge = num(term.get("contractUnitPrice")) * size
    each = {"1": charge, "2": charge, "3": charge * (100 - amount) / 100, "4": amount, "5": amount * size}
    return each.get(norm(cut.get("type")), 0) * n


def contract(store, rec, user):
    """A contract saved as its detail reads it: each term's (tolls, bonds) totalCost, its price times
    what it is for times its periods; the bond, the discounts' sum (totalDerate), the receivables (terms
    and bond less discounts). Sent with 提交审批 (startApprove) it goes to a new approval; not submitted
    (approveState -1) it links none."""
    pros, terms, bonds = rec.get("proDetails") or [], rec.get("tolls") or [], rec.get("bonds") or []
    for t in terms + bonds:
        t["totalCost"] = fmt(num(t.get("contractUnitPrice")) * measure(t, pros) * periods(t.get("paymentCycle"), t.get("startDate"), t.get("endDate")))
    bond, off = sum(num(t["totalCost"]) for t in bonds), sum(derate(d, terms + bonds, pros) for d in rec.get("contractDiscount") or [])
    out = {"bond": fmt(bond), "totalDerate": fmt(off), "receivables": fmt(sum(num(t["totalCost"]) for t in terms) + bond - off)}
    if norm(rec.get("approveState")) == "-1":
        out["approveId"] = None
    elif norm(rec.get("startApprove")) == "true":
        out.update(approval(store, rec, user))
    return out


def meter_read(store, meter, user):
    """A reading saved (mapped into the meter's readDateNum and lastReadDate) also goes into the reading
    log: from the meter's count (nowNum) and its last logged reading to this one; past the maximum the
    count starts again."""
    before = next((r for r in store.coll["meterReads"] if r.get("meterId") == meter["id"]), {})
    usage = num(meter.get("readDateNum")) - num(meter.get("nowNum"))
    new_record(store, "meterReads", dict(
        {f: meter.get(f) for f in ("deviceType", "deviceTypeName", "maxNum", "proCode", "propertyId", "regionId", "topRegionId", "regionName")},
        meterId=meter["id"], lastNum=meter.get("nowNum"), lastReadDate=before.get("readDate", meter.get("initDate")),
        readNum=meter.get("readDateNum"), readDate=meter.get("lastReadDate"), operatorId=user.get("id"), operatorName=user.get("nickName"),
        usage=fmt(usage + (num(meter.get("maxNum")) if usage < 0 else 0))), {}, user)
    return {}


def payout(store, rec, user):
    """A payout as its list and detail show it: each voucher's plate, weight, exit time and state carried
    into its line (state 1: expired, as querySubsidy answers it, so the payout 含过期凭证, receiveType 1);
    the vouchers are paid out (已完成, 4)."""
    vouchers = {a.get("orderNo"): a for a in store.coll["allowances"]}
    lines = [dict(d, **{f: vouchers.get(d.get("orderNo"), {}).get(f) for f in ("carNumber", "allowanceWeight", "exitTime", "state")})
             for d in rec.get("details") or []]
    for d in lines:
        vouchers.get(d.get("orderNo"), {})["state"] = "4"
    return {"details": lines, "receiveType": "1" if any(norm(d.get("state")) == "1" for d in lines) else "0"}


def payout_revoked(store, rec, user):
    """A payout revoked: its vouchers paid out by it (已完成, 4) are to be paid out again (待领取, 3)."""
    for a in store.coll["allowances"]:
        if a.get("state") == "4" and any(d.get("orderNo") == a.get("orderNo") for d in rec.get("details") or []):
            a["state"] = "3"
    return {}


def subsidy_received(store, params, user):
    """Whether the plate's subsidy voucher was paid out today: a payout of today, not revoked, holding one."""
    for r in store.coll.get("receives", []):
        hit = next((d for d in r.get("details") or [] if d.get("carNumber") == params.get("carNumber")), None)
        if hit and this(10)(r.get("createTime")) and r.get("state") != "2":
            return {"status": "1", "orderNo": hit.get("orderNo")}
    return {"status": "0", "orderNo": None}


def allowance_audit(store, rec, user):
    """As AuditSubsidiesActivity.weightChange() shows it: the assessed weight times the rate, priced per
    unit (per t: the kg by the thousand), rounded to the scale of the current weighbridge and held to
    the highest amount, cut down to a whole multiple of the scale. A car marked as needing no subsidy
    sends no weight, so it gets nothing."""
    weight = round(num(rec.get("auditWeight")) * num(rec.get("allowancePercentage")) + 1e-9, 2)
    money = int(num(rec.get("allowanceUprice")) * (weight / 1000 if rec.get("allowanceUnit") == "t" else weight) + 0.5)
    high = num(store.docs.get("highAllowanceAmount"))
    scale = int(num(norm((store.docs.get("currentBw") or {}).get("scale")))) or 1
    money = int(money / scale + 0.5) * scale
    money = int(high / scale) * scale if 0 < high < money else money
    return {"allowanceWeight": "%.2f" % weight, "allowanceAmount": str(money)}


def small_subsidy(store, rec, user):
    """As Apply4SSubsidiesActivity shows it: the unit price times the rate."""
    unit = store.docs["allowanceUnit"]
    return dict(unit, allowanceAmount="%.2f" % (num(unit["allowanceUprice"]) * num(rec.get("allowancePercentage")) + 1e-9))


def entry_fee(store, params, user):
    """The fees of the batches asked: per product, the entry fee (进场费) of its quantity (the loading
    rate when counted by the car, unit 4, else its number) times its unit price; or, when the whole car
    is charged, the item's price per car times the loading rate, once; the other fees each batch
    carries as they are; each batch's and the entry's sum."""
    item, prices = fee_item(store, "进场费"), {p["id"]: num(p.get("price")) for p in store.coll.get("products", [])}

    def line(batch, name, amount, key):
        return {"amount": fmt(amount), "tollTypeName": name + item["name"], "tollTypeId": item["id"],
                "budgetId": batch + "-" + key, "costsId": batch + "-" + key}
    batches = []
    for i, b in enumerate(params.get("batchVos") or []):
        b["batchNum"] = b.get("batchNum") or str(i + 1)  # as the app numbers a new entry's batches
        if params.get("chargeByCar") in (True, "true"):
            lines = [] if i else [line(b["batchNum"], "", num(item["price"]) * num(params.get("loadingRate")), "car")]
        else:
            lines = [line(b["batchNum"], p.get("productName") or "", prices.get(p.get("productId"), 0) * num(
                p.get("loadingRate") if p.get("value") == "4" else p.get("packages")), norm(p.get("productId")))
                for p in b.get("productDetailVos") or []]
        other = b.get("otherTolls") or []
        batches.append({"batchNum": b["batchNum"], "merchant": b.get("merchant"), "propertyName": b.get("propertyName"), "note": "",
                        "entryTollDtos": lines, "otherTolls": other, "amount": fmt(sum(num(t.get("amount")) for t in lines + other))})
    cast = [t for b in batches for t in b["entryTollDtos"] + b["otherTolls"]]
    return {"batchCostVos": batches, "totalCast": cast, "budgetIds": [t.get("budgetId") for t in cast], "otherTolls": [],
            "totalAmount": fmt(sum(num(b["amount"]) for b in batches))}


def entered(store, rec, user):
    """A registered or audited entry: its fees computed from its batches, a trace code for each product
    that has none (the app enters none: its order number's digits, the batch's place and the product's
    id), and its sums (entry_sums)."""
    rec["calculateCostVo"], digits = entry_fee(store, rec, user), re.sub(r"\D", "", norm(rec.get("orderNo")))
    for i, b in enumerate(rec.get("batchVos") or []):
        for p in b.get("productDetailVos") or []:
            p["traceCode"] = p.get("traceCode") or "SY%s%02d%s" % (digits, i + 1, norm(p.get("productId")))
    return entry_sums(store, rec, user)


def entry_sums(store, rec, user):
    """What an entry's list row and detail read of it: its batches' product names joined with 、, its fees
    as 应收 (deposit), 实收 (actual): what its payments paid (payInfo), until then the fees it is to pay
    (none: the fee list has it written off), and 应退 (refund): what its refunds, unless revoked, gave back."""
    names = [norm(p.get("productName")) for b in rec.get("batchVos") or [] for p in b.get("productDetailVos") or []]
    fees, paid = fmt(num(dig(rec, "calculateCostVo.totalAmount"))), rec.get("payInfo") or []
    return {"productName": "、".join(dict.fromkeys(n for n in names if n)) or None, "deposit": fees,
            "actual": fmt(sum(num(p.get("actual")) for p in paid)) if paid else fees,
            "refund": given_back(store, rec.get("orderNo"))}


def load_fee(store, params, user):
    """A loading order's fee: per good, its number times the price per its unit of the fee item of the
    service asked (the order's transferType: 1 装卸, 2 理货; none: 装卸); their sum."""
    item = next(t for t in store.coll["feeTypes"] if norm(t.get("service")) == (norm(params.get("service")) or "1"))
    goods = [{"amount": g.get("amount"), "sellerGoodId": g.get("sellerGoodId"), "chargeUnit": item["unit"],
              "price": fmt(num(g.get("amount")) * num(item["price"]))} for g in params.get("good") or []]
    return {"goodList": goods, "totalPrice": fmt(sum(num(g["price"]) for g in goods))}


def cold_fee(store, params, user):
    """Storing goods: per product, its packages times its unit price; per service asked (tollIds), its
    price per package times all the packages; the total their sum."""
    prices = {p.get("productId"): p.get("uniPrice") for p in store.coll.get("coldProducts", [])}
    products = [dict(p, uniPrice=prices.get(p.get("productId"), "0"),
                     amount=fmt(num(p.get("packages")) * num(prices.get(p.get("productId"))))) for p in params.get("productList") or []]
    packages = sum(num(p.get("packages")) for p in products)
    tolls = [dict(t, tollAmount=fmt(packages * num(t.get("uniPrice"))), select=True) for t in store.coll.get("coldTolls", [])
             if t["tollId"] in (params.get("tollIds") or [])]
    return {"productChargeDetail": products, "chargeDetail": tolls,
            "totalAmount": fmt(sum(num(p["amount"]) for p in products) + sum(num(t["tollAmount"]) for t in tolls))}


def cold_registered(store, rec, user):
    """Goods registered or their registration edited: the order's fees priced as coldCalculateCostBatch
    prices its products and the services ticked (serviceProject's select): each product's unit price
    and amount, the services' charges (chargeDetail, 统计's 计件费), the packages and the total."""
    tolls = [t.get("tollId") for t in rec.get("serviceProject") or [] if norm(t.get("select", True)) == "true"]
    fee = cold_fee(store, {"productList": rec.get("products"), "tollIds": tolls}, user)
    return {"products": fee["productChargeDetail"], "chargeDetail": fee["chargeDetail"], "tollIds": tolls,
            "totalAmount": fee["totalAmount"], "totalPackages": fmt(sum(num(p.get("packages")) for p in fee["productChargeDetail"]))}


def cold_out_fee(store, params, user):
    """Taking a stored product out: its packages times its unit price."""
    p = find(store, "coldProducts", params, [("coldStorageRecordsProductId", "coldStorageRecordsProductId")])[0]
    return {"pkg": p.get("packageTypeName"), "spec": p.get("spec"), "uniPrice": p.get("uniPrice"),
            "amount": fmt(num(params.get("packages")) * num(p.get("uniPrice")))}


FIGURES = {"home": home_figures, "statTop": stat_top, "carTypeStat": car_type_stat, "carModelStat": car_model_stat,
           "carModelGrow": car_model_grow, "flowTypes": flow_types, "flowModels": flow_models, "shopStats": shop_stats,
           "meterCount": meter_count, "courierFeeStat": courier_fee_stat, "refundable": refundable,
           "subsidyReceived": subsidy_received, "allowanceAudit": allowance_audit, "smallSubsidy": small_subsidy,
           "entryFee": entry_fee, "entered": entered,
           "entrySums": entry_sums, "refundsBack": refunds_back, "payoutRevoked": payout_revoked,
           "allowanceUnit": lambda store, rec, user: dict(store.docs["allowanceUnit"]),
           "loadFee": load_fee, "coldFee": cold_fee, "coldRegistered": cold_registered, "coldOutFee": cold_out_fee, "refunded": refunded,
           "qrPaid": qr_paid, "approval": approval, "approved": approved, "contract": contract, "meterRead": meter_read, "payout": payout}


def op_figure(store, name, params, opts, user):
    return FIGURES[name](store, params, user)


OPS = {"list": op_list, "get": op_get, "add": op_add, "save": op_save, "edit": op_edit, "delete": op_delete,
       "me": op_me, "meedit": op_meedit, "doc": op_doc, "putdoc": op_putdoc, "pick": op_pick,
       "version": op_version, "clash": op_clash, "login": op_login, "upload": op_upload, "figure": op_figure}


def compile_routes():
    table = []
    for method, path, op, name, opts in ROUTES:
        pattern = "^" + re.sub(r"\\{(\w+)\\}", r"(?P<\1>[^/]+)", re.escape(path)) + "$"
        table.append((method, re.compile(pattern), op, name, opts))
    return table


# --------------------------------------------------------------------------------------------- http
def parse_body(headers, raw):
    ctype = headers.get("Content-Type", "") or ""
    if not raw:
        return {}
    if "multipart/form-data" in ctype:
        m = re.search(r'boundary="?([^";]+)"?', ctype)
        if not m:
            raise ValueError("multipart without boundary")
        fields, files = {}, {}
        for chunk in raw.split(b"--" + m.group(1).encode("latin-1"))[1:]:
            if chunk.startswith(b"--"):
                break
            head, _, data = chunk.partition(b"\r\n\r\n")
            data = data[:-2] if data.endswith(b"\r\n") else data
            disp = head.decode("utf-8", "replace")
            name = re.search(r'name="([^"]*)"', disp)
            filename = re.search(r'filename="([^"]*)"', disp)
            key = name.group(1) if name else "file"
            if filename:
                files[key] = (filename.group(1), data)
            else:
                fields[key] = data.decode("utf-8", "replace")
        fields["_files"] = files
        return fields
    text = raw.decode("utf-8", "replace")
    if "application/x-www-form-urlencoded" in ctype:
        return flatten(parse_qs(text, keep_blank_values=True))
    try:
        data = json.loads(text)
    except ValueError:
        return flatten(parse_qs(text, keep_blank_values=True))
    return data if isinstance(data, dict) else {"_list": data}


def flatten(qs):
    out = {}
    for k, vals in qs.items():
        vals = [{"true": True, "false": False}.get(v, v) for v in vals]
        out[k.rstrip("[]")] = vals if len(vals) > 1 or k.endswith("[]") else vals[0]
    return out


def make_handler(store, table):
    class Handler(BaseHTTPRequestHandler):
        protocol_version = "HTTP/1.1"
        server_version = "zmd-standin/1.0"

        def log_message(self, fmt, *args):
            sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))

        def send(self, status, payload, ctype="application/json; charset=utf-8"):
            body = payload if isinstance(payload, bytes) else json.dumps(payload, ensure_ascii=False).encode("utf-8")
            self.send_response(status)
            self.send_header("Content-Type", ctype)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def read_body(self):
            if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
                out = b""
                while True:
                    size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                    if size == 0:
                        while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                            pass
                        return out
                    out += self.rfile.read(size)
                    self.rfile.readline()
            return self.rfile.read(int(self.headers.get("Content-Length") or 0))

        def handle_any(self):
            url = urlsplit(self.path)
            path = re.sub(r"/{2,}", "/", url.path)
            raw = self.read_body()
            if self.command == "GET" and path.startswith("/files/"):
                data = store.files.get(path[len("/files/"):])
                if data is None:
                    return self.send(404, {"code": 404, "msg": "文件不存在", "data": None})
                return self.send(200, data, "application/octet-stream")
            route = None
            for method, pattern, op, name, opts in table:
                m = pattern.match(path)
                if m and method == self.command:
                    route = (op, name, opts, m.groupdict())
                    break
            if route is None:
                return self.send(404, {"code": 404, "msg": "接口不存在: %s %s" % (self.command, path), "data": None})
            op, name, opts, path_params = route
            try:
                params = flatten(parse_qs(url.query, keep_blank_values=True))
                params.update(parse_body(self.headers, raw))
            except Exception as e:  # a body that can't be read is the caller's error
                return self.send(400, {"code": 400, "msg": "请求体无法解析: %s" % e, "data": None})
            params.update(path_params)
            if op == "ocr":
                return self.ocr(params)
            with store.lock:
                user = None
                if path not in OPEN_PATHS:
                    auth = self.headers.get("Authorization") or ""
                    token = auth[7:].strip() if auth.lower().startswith("bearer ") else ""
                    uid = store.tokens.get(token)
                    user = next((u for u in store.coll["users"] if u["id"] == uid), None) if uid else None
                    if user is None:
                        return self.send(401, {"code": 401, "msg": "登录已过期，请重新登录", "data": None})
                try:
                    if opts.get("duty") and norm((user or {}).get("currState")) == "0":
                        raise ApiError(409, "您已下班，请上班后再操作")
                    data = OPS[op](store, name, params, opts, user or {})
                except ApiError as e:
                    return self.send(e.http, {"code": e.code, "msg": e.msg, "data": None})
                except Exception as e:  # a stand-in fault: say so in the envelope and keep serving
                    traceback.print_exc()
                    return self.send(500, {"code": 500, "msg": "服务器内部错误: %r" % e, "data": None})
            self.send(200, {"code": 200, "msg": "success", "data": data})

        def ocr(self, params):
            """The outside plate-recognition service: a plain answer in the shape CarNumberOcr reads."""
            image = params.get("image")
            if empty(image):
                return self.send(400, {"success": False, "error_msg": "image is required"})
            try:
                img = base64.b64decode(image, validate=False)
            except Exception:
                return self.send(400, {"success": False, "error_msg": "image is not base64"})
            plates = store.docs["ocrPlates"]
            plate = plates[int(hashlib.md5(img).hexdigest(), 16) % len(plates)]
            detail = [{"txt": ch, "left": 100 + 40 * i, "top": 470, "right": 136 + 40 * i, "bottom": 540}
                      for i, ch in enumerate(plate)]
            self.send(200, {"success": True, "config_str": json.dumps(params.get("configure") or {}),
                            "plates": [{"txt": plate, "cls_name": "蓝牌", "prob": 0.98,
                                        "detail": json.dumps(detail, ensure_ascii=False)}],
                            "request_id": uuid.uuid4().hex})

        do_GET = do_POST = do_PUT = do_DELETE = handle_any

    return Handler


def main():
    ap = argparse.ArgumentParser(description=__doc__.split("\n\n")[0])
    ap.add_argument("--port", type=int, default=8080, help="port on 127.0.0.1 (0 = any free port)")
    ap.add_argument("--seed", default=SEED, help="seed data file (default: seed.json beside this file)")
    args = ap.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        seed = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), BaseHTTPRequestHandler)
    port = server.server_address[1]
    store = Store(seed, "http://127.0.0.1:%d" % port)
    server.RequestHandlerClass = make_handler(store, compile_routes())
    server.daemon_threads = True
    print("listening on 127.0.0.1:%d" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
